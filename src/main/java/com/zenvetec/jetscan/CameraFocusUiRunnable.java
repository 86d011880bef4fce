/*
 * Updates the focus indicator view on the UI thread from an AF state captured on a camera
 * callback. In PREVIEW it fades the indicator in while focus is scanning and out otherwise; in
 * TAKE_PICTURE it shows a locked or unfocused look at once.
 */
package com.zenvetec.jetscan;

import android.hardware.camera2.CaptureRequest;

class CameraFocusUiRunnable implements Runnable {
    final CameraActivity2 activity;
    final int afState;

    CameraFocusUiRunnable(CameraActivity2 activity, int afState) {
        this.activity = activity;
        this.afState = afState;
    }

    public void run() {
        // The state is read when the runnable executes, not when it was created, so the branch
        // follows the activity's current state.
        if (activity.captureState == CameraState.PREVIEW) {
            activity.focusView.setfState(FocusState.NORMAL);

            if ((CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN == afState) ||
                    (CaptureRequest.CONTROL_AF_STATE_PASSIVE_SCAN == afState)) {
                // captureQueued records whether the indicator is already faded in, so a fade
                // starts only on a change between scanning and not scanning rather than on every
                // frame.
                if (!activity.captureQueued) {
                    activity.captureQueued = true;
                    activity.focusView.animate()
                            .alpha(1.0f)
                            .withLayer()
                            .setDuration(500)
                            .start();
                }
            } else {
                if (activity.captureQueued) {
                    activity.captureQueued = false;
                    activity.focusView.animate().alpha(0f)
                            .withLayer()
                            .setDuration(500)
                            .start();
                }
            }
        }

        // Any AF state other than focused-locked, including not-focused-locked, is shown as
        // unfocused.
        if (activity.captureState == CameraState.TAKE_PICTURE) {
            if (CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) {
                activity.focusView.setfState(FocusState.LOCKED);
            } else {
                activity.focusView.setfState(FocusState.UNFOCUSED);
            }

            // A 1 ms duration makes the indicator appear practically at once; invalidate then
            // redraws it with the new focus state.
            activity.focusView.animate()
                    .alpha(1.0f)
                    .withLayer()
                    .setDuration(1)
                    .start();
            activity.focusView.invalidate();
        }

    }
}
