/*
 * Handles a pick in the translation language dialog: it closes the dialog, saves the chosen index
 * and starts a TranslateTask for the text.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Translation language choice: remembers it and sends the text to the translation service.
 */
class TranslationChoiceListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] names;
    final String text;

    TranslationChoiceListener(Activity activity, String[] names, String text) {
        this.activity = activity;
        this.names = names;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The same index also selects names[which] below, so names must be in the order the dialog
        // shows.
        Preferences.setTranslateTo(activity, which);
        new TranslateTask(activity, OcrLanguages.toIsoCode(names[which]), text).execute();
    }
}
