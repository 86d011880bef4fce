/*
 * Stores the camera2 capture session and starts the preview once configuration succeeds, or
 * reports the failure and returns to IDLE; both paths do nothing while the activity is CLOSING.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;

class CameraSessionStateCallback extends CameraCaptureSession.StateCallback {
    final CameraActivity2 activity;

    CameraSessionStateCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onConfigureFailed(CameraCaptureSession captureSession) {
        if (activity.getState() != CameraState.CLOSING) {
            activity.showError("Fail to create camera capture session.", true);
            activity.setState(CameraState.IDLE);
        }
    }

    public void onConfigured(CameraCaptureSession captureSession) {
        if (activity.getState() != CameraState.CLOSING) {
            // The session must be stored before startPreview, which issues its requests on
            // activity.captureSession.
            activity.captureSession = captureSession;
            activity.startPreview();
        }
    }
}
