/*
 * Marks the exposure lock as finished by setting the activity's aeLocked flag once the lock
 * request completes; Camera2CaptureCallback waits for this flag in the WAIT_AE state and clears it
 * after capturing.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class AeLockCallback extends CameraCaptureSession.CaptureCallback {

    final CameraActivity2 activity;

    AeLockCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        activity.aeLocked = true;
    }
}
