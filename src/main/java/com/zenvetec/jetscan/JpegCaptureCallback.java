/*
 * Handles the result of the still JPEG capture request. On completion it plays the shutter sound,
 * queues the capture result in imageQueue, and cancels autofocus so the preview resumes; on
 * failure it reports an error and also cancels autofocus, skipping that work while the activity is
 * CLOSING.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

class JpegCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraActivity2 activity;

    JpegCaptureCallback(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        activity.playShutterSound();
        try {
            // put blocks while the queue is full; if interrupted, the result is dropped and only
            // the stack trace is printed.
            activity.imageQueue.put(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (activity.getState() != CameraState.CLOSING) {
            activity.cancelAf();
        }
    }

    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        if (activity.getState() != CameraState.CLOSING) {
            // false is passed to showError, so this error dialog leaves the activity open.
            activity.showError("JPEG Capture failed.", false);
            activity.cancelAf();
        }
    }
}
