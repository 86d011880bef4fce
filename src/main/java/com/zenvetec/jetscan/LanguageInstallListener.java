/*
 * Handles a choice in the install dialog by mapping the chosen display name back to its
 * languageTable code. When AppConfig.isPaid returns true for the OCR feature, an upgrade dialog is
 * shown instead; otherwise the pack at ocrServerUrl + code + ".zip" is downloaded.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class LanguageInstallListener implements DialogInterface.OnClickListener {
    final LanguageIndexTask task;
    final String[] names;

    LanguageInstallListener(LanguageIndexTask languageIndexTask, String[] names) {
        this.task = languageIndexTask;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String iso_code = null;

        int size = OcrLanguages.languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            // which indexes names, the same array the dialog displays; the first table entry with
            // that display name wins.
            if (names[which].equals(OcrLanguages.languageTable[i * 3 + 1])) {
                iso_code = OcrLanguages.languageTable[i * 3];
                break;
            }
        }

        // A name missing from the table leaves iso_code null, and nothing happens.
        if (iso_code != null) {
            if (AppConfig.isPaid(task.activity, R.id.ocr_feature)) {
                AppUtils.showUpgradeDialog(task.activity, R.id.ocr_feature);
                return;
            }
            // For example choosing "German" gives code "deu" and the URL ocrServerUrl + "deu.zip".
            OcrLanguages.downloadPack(task.activity, AppConfig.ocrServerUrl + iso_code + ".zip");
        }
    }
}
