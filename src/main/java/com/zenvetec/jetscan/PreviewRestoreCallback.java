/*
 * Returns CameraActivity2 to the PREVIEW state once the request it is attached to completes,
 * unless the activity is CLOSING, so a shutdown is not undone by a late callback.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class PreviewRestoreCallback extends CameraCaptureSession.CaptureCallback {
    final CameraActivity2 activity;

    PreviewRestoreCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        if (activity.getState() != CameraState.CLOSING) {
            activity.setState(CameraState.PREVIEW);
        }
    }
}
