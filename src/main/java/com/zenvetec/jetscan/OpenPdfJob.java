package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Loads the PDF named by the intent's data URI in the background, then tells the activity that a
 * pick has started if it listens for picks.
 */
final class OpenPdfJob extends TaskWithProgress {
    final Intent intent;
    final Activity activity;
    final boolean create;
    final String folderName;
    OpenPdfJob(Activity owner, Intent intent, Activity activity, boolean create, String folderName) {
        super(owner);
        this.intent = intent;
        this.activity = activity;
        this.create = create;
        this.folderName = folderName;
    }

    @Override
    void process() {
        try {
            Uri uri = this.intent.getData();
            PDFUtils.loadUriPdf(uri, this.activity, this.create, this.folderName);
        } catch (Exception e) {
            // a PDF that cannot be loaded is reported to the user in postprocess
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
        }
    }
    @Override
    void postprocess() {
        // complete runs even when loading threw; listeners are notified only if the PDF
        // loaded.
        if (DeviceInfo.lastError != ErrorCode.ERROR_OK) {
            DeviceInfo.showError(this.activity);
            return;
        }
        if (this.activity instanceof MenuProvider) {
            ((MenuProvider)this.activity).onPickStarted();
        }
    }

}
