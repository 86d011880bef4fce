/*
 * Dismisses an error dialog on click and, when built with finishOnClose true, also finishes
 * CameraActivity2.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CameraFinishDialogListener implements DialogInterface.OnClickListener {
    final CameraActivity2 activity;
    final boolean finishOnClose;

    CameraFinishDialogListener(CameraActivity2 activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (finishOnClose) {
            activity.finish();
        }
    }
}
