/*
 * Reports success to the caller of CameraActivity2 with an empty result intent and closes the
 * activity unless it is in batch mode, where capturing continues.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;

class CameraResultFinisher implements Runnable {
    final CameraActivity2 activity;

    CameraResultFinisher(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void run() {
        Intent returnIntent = new Intent();
        activity.setResult(Activity.RESULT_OK, returnIntent);
        if (!activity.batchMode)
            activity.finish();
    }
}
