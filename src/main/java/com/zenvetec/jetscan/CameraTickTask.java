/*
 * Runs on a Timer thread and forwards each tick to the given Handler as an empty message, so the
 * work happens on the handler's thread.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

import java.util.TimerTask;

class CameraTickTask extends TimerTask {
    final CameraActivity activity;
    final Handler handler;

    CameraTickTask(CameraActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        handler.sendEmptyMessage(0);
    }
}
