/*
 * Marks the autofocus lock as finished by setting the activity's focusLocked flag once the lock
 * request completes; Camera2CaptureCallback waits for this flag in the WAIT_AF state and clears it
 * after acting on it.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class AfLockCallback extends CameraCaptureSession.CaptureCallback {
    final CameraActivity2 activity;

    AfLockCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        activity.focusLocked = true;
    }
}
