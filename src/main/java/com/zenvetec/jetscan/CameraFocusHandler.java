/*
 * Runs CameraActivity's focus-timeout handling whenever any message reaches this handler.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class CameraFocusHandler extends Handler {
    final CameraActivity activity;

    CameraFocusHandler(CameraActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.onFocusTimeout();
    }
}
