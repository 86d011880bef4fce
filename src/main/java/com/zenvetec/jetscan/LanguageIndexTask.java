/*
 * Fetches the OCR server's index.txt on a background thread and offers the languages it lists in
 * an install dialog. fetchLanguageIndex reads at most 4096 bytes and returns the display names of
 * the languageTable entries whose code appears in that text. On any exception it stores the
 * message in OcrLanguages.lastError and returns null. On the main thread, showLanguageChoices then
 * shows a toast for null, or a list whose choice goes to LanguageInstallListener.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

final class LanguageIndexTask extends AsyncTask {
    final Activity activity;

    LanguageIndexTask(Activity activity) {
        this.activity = activity;
    }

    protected void showLanguageChoices(final String[] langs) {
        if (langs == null) {
            if (null == OcrLanguages.lastError || OcrLanguages.lastError.length() == 0) {
                // Fallback text only when the failure left no message of its own.
                OcrLanguages.lastError = "Conection error";
            }
            Toast.makeText(activity, OcrLanguages.lastError, Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.install_langugepack).setItems(langs,
                    new LanguageInstallListener(this, langs));
            dialog.show();
        }
    }

    protected String[] fetchLanguageIndex(Void... arg) {
        String[] langs;
        HttpURLConnection http = null;
        try {
            // Cleared first so a message from an earlier failed run is not shown after this one.
            OcrLanguages.lastError = null;
            String surl = AppConfig.ocrServerUrl
                    + "index.txt";
            URL url = new URL(surl);
            http =
                    (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.connect();
            InputStream is = http.getInputStream();
            byte[] ba = new byte[4096];
            // Reads continue until the stream ends or 4096 bytes are held; that is what is parsed.
            int off = 0;
            int n;
            while (off < ba.length && (n = is.read(ba, off, ba.length - off)) != -1) {
                off += n;
            }
            is.close();
            // The whole 4096-byte buffer is decoded with the default charset, including zero bytes
            // past off, which the contains checks below never match.
            String packs = new String(ba);
            int size = OcrLanguages.languageTable.length / 3;
            ArrayList ilist = new ArrayList();
            for (int i = 0; i < size; i++) {
                // Substring test, so a code matches anywhere in the text: an index listing only
                // "dan-frak" also matches "dan" and offers Danish.
                if (packs.contains(OcrLanguages.languageTable[i * 3])) {
                    ilist.add(OcrLanguages.languageTable[i * 3 + 1]);
                }
            }
            // Names follow languageTable order, not the order of the index file.
            size = ilist.size();
            langs = new String[size];
            for (int i = 0; i < size; i++) {
                langs[i] = (String) ilist.get(i);
            }
        } catch (Exception e) {
            OcrLanguages.lastError = e.getLocalizedMessage();
            langs = null;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        // An index naming no known code gives an empty array, not null, so an empty dialog is
        // shown rather than the error toast.
        return langs;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        // The cast holds because showInstallDialog calls execute with a Void array.
        return fetchLanguageIndex((Void[]) arg);
    }

    @Override
    protected void onPostExecute(Object arg) {
        // Receives the String array or null returned by doInBackground.
        showLanguageChoices((String[]) arg);
    }
}
