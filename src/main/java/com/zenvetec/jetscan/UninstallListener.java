package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Uninstall dialog choice: the index picks the language code from the array parallel to the shown
 * names; its files are deleted and the installed list is rebuilt.
 */
class UninstallListener implements DialogInterface.OnClickListener {
    final CharSequence[] codes;
    final Activity activity;

    UninstallListener(CharSequence[] codes, Activity activity) {
        this.codes = codes;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OcrLanguages.deleteLanguageFiles(codes[which].toString());
        OcrLanguages.scanInstalled(activity);
    }
}
