/*
 * Hides CameraActivity2's capture views when run.
 */
package com.zenvetec.jetscan;

class CameraRestartRunnable implements Runnable {
    final CameraActivity2 activity;

    CameraRestartRunnable(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void run() {
        activity.setCaptureViewsVisible(false);
    }
}
