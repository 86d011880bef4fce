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
    final boolean option;
    final String password;
    OpenPdfJob(Activity activity, Intent intent, Activity activity2, boolean z, String str) {
        super(activity);
        this.intent = intent;
        this.activity = activity2;
        this.option = z;
        this.password = str;
    }

    @Override
    void process() {
        try {
            Uri uri = this.intent.getData();
            PDFUtils.loadUriPdf(uri, this.activity, this.option, this.password);
        } catch (Exception e) {
            // a PDF that cannot be loaded is skipped silently
        }
    }
    @Override
    void postprocess() {
        // complete runs even when loading threw, so listeners are notified whether or not the PDF
        // loaded.
        if (this.activity instanceof MenuProvider) {
            ((MenuProvider)this.activity).onPickStarted();
        }
    }

}
