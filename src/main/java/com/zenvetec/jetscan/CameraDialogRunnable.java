/*
 * Shows a prepared AlertDialog when run, letting dialog display be posted to the UI thread.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;

class CameraDialogRunnable implements Runnable {
    final CameraActivity2 activity;
    final AlertDialog.Builder builder;

    CameraDialogRunnable(CameraActivity2 activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void run() {
        builder.show();
    }
}
