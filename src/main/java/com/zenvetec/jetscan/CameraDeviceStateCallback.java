/*
 * Handles camera2 device open, disconnect and error events for CameraActivity2. Each callback
 * first releases the activity's cameraLock so anything waiting on the open attempt is unblocked
 * whatever the outcome, then skips UI and session work when the activity is CLOSING.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraDevice;

class CameraDeviceStateCallback extends CameraDevice.StateCallback {
    final CameraActivity2 activity;

    CameraDeviceStateCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onDisconnected(CameraDevice camera) {
        activity.cameraLock.release();
        if (activity.getState() != CameraState.CLOSING) {
            activity.showError("Camera disconnected.", true);
        }
    }

    public void onError(CameraDevice camera, int error) {
        activity.cameraLock.release();
        if (activity.getState() != CameraState.CLOSING) {
            activity.showError("Error while camera open.", true);
        }
    }

    /**
     * On a successful open the device is stored before createPreviewSession runs, since that
     * session is built on activity.cameraDevice.
     */
    public void onOpened(CameraDevice camera) {
        activity.cameraLock.release();
        if (activity.getState() != CameraState.CLOSING) {
            activity.cameraDevice = camera;
            activity.createPreviewSession();
        } else {
            // The activity is shutting down and will not use the device, so it is closed here
            // rather than left open.
            camera.close();
        }
    }
}
