/*
 * Calls CameraActivity's resetAfterError for every message it receives, regardless of the
 * message's contents.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class CameraUpdateHandler extends Handler {
    final CameraActivity activity;

    CameraUpdateHandler(CameraActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.resetAfterError();
    }
}
