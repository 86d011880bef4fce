package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Actions on a recognised or translated text: copy, save to a file the user picks, and translate.
 */
class OcrResultActions {
    // Where texts are sent for translation: POST of the text to this address + "?to=" and a
    // two-letter code. The setting translate.server.url points it at another server.
    static final String translateServerUrl = System.getProperty("translate.server.url",
            "http://localhost:8765/translate");

    static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(AppSession.getInstance().getTitle(), text));
    }

    /**
     * Asks the system for a file to create; the result comes back under DeviceInfo.requestTextWrite and
     * writeTextToUri writes the text there.
     */
    static void showSaveDialog(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, AppSession.getInstance().getSafeTitle() + ".txt");
        activity.startActivityForResult(intent, DeviceInfo.requestTextWrite);
    }

    static void writeTextToUri(Activity activity, int requestCode, int resultCode, Intent data,
                               String text) {
        OutputStream out = null;
        try {
            out = activity.getContentResolver().openOutputStream(data.getData());
            out.write(text.getBytes("UTF-8"));
            out.close();
            Toast.makeText(activity, R.string.filesaved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.cannotSaveFileMessage, Toast.LENGTH_LONG).show();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Offers the languages that have a two-letter code; the last choice is preselected.
     */
    static void chooseTranslationLanguage(Activity activity, String text) {
        ArrayList names = new ArrayList();
        int size = OcrLanguages.languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            if (OcrLanguages.languageTable[i * 3 + 2].length() != 0) {
                names.add(OcrLanguages.languageTable[i * 3 + 1]);
            }
        }
        String[] items = (String[]) names.toArray(new String[names.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.translate_to)
                .setSingleChoiceItems(items, Preferences.getTranslateTo(activity),
                        new TranslationChoiceListener(activity, items, text));
        builder.show();
    }
}
