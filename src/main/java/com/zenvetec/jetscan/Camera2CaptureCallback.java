/*
 * Drives the camera2 still-capture state machine from each completed preview frame, reading the
 * activity's state and its focusLocked and aeLocked flags. In PREVIEW the AF state is forwarded
 * for UI updates. In WAIT_AF, once the focus lock has completed, a locked AF result either
 * captures at once or starts an exposure precapture. In WAIT_AE, once the exposure lock has
 * completed, an acceptable AE state triggers the still capture.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class Camera2CaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraActivity2 activity;

    Camera2CaptureCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        int afState;
        switch (activity.getState()) {
            // Frames arrive continuously, so this branch runs on every preview frame while no
            // capture is pending.
            case PREVIEW: {
                activity.handleAfState(result);
                break;
            }
            case WAIT_AF: {
                // Frames that finish before AfLockCallback sets focusLocked are ignored, so the
                // decision uses results produced after the lock request.
                if (activity.focusLocked) {
                    Integer afStateValue = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A device that reports no AF state has nothing to wait for, so the picture is
                    // taken directly.
                    if (afStateValue == null) {
                        activity.captureStillPicture();
                        activity.focusLocked = false;
                        break;
                    }
                    afState = afStateValue.intValue();

                    // Both locked outcomes proceed: focus failing to lock still leads to a capture
                    // rather than an endless wait.
                    if (CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {

                        Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
                        // With exposure control off or on legacy-level hardware the precapture
                        // step is skipped and the still is taken immediately; otherwise
                        // runPrecaptureSequence hands control to the WAIT_AE path.
                        if ((aeMode == CaptureRequest.CONTROL_AE_MODE_OFF) ||
                                (activity.cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                                        == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
                            activity.captureStillPicture();
                        } else {
                            activity.runPrecaptureSequence();
                        }
                        // Clearing the flag stops later frames in the same state from starting a
                        // second capture or precapture.
                        activity.focusLocked = false;
                    }
                }
                break;
            }
            case WAIT_AE: {
                if (activity.aeLocked) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // A null AE state, or converged, flash-required or locked exposure, counts as
                    // ready; other states keep waiting for later frames.
                    if (aeState == null ||
                            CaptureResult.CONTROL_AE_STATE_CONVERGED == aeState ||
                            CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == aeState ||
                            CaptureResult.CONTROL_AE_STATE_LOCKED == aeState) {
                        activity.captureStillPicture();
                        activity.aeLocked = false;
                    }
                }
                break;
            }
        }
    }
}
