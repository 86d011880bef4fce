/*
 * Toggles the camera2 zoom factor between 1.0 and the device maximum on a double tap for
 * CameraActivity2.
 */
package com.zenvetec.jetscan;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CameraZoomToggleListener implements GestureDetector.OnDoubleTapListener {
    final CameraActivity2 activity;

    CameraZoomToggleListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    public boolean onDoubleTap(MotionEvent e) {
        boolean ret = false;
        // A maxZoom of 1.0 means the device cannot zoom, so the tap is not consumed.
        if (activity.maxZoom != 1.0f) {
            // Example: with maxZoom 4.0, a factor of 1.0 becomes 4.0; any other factor, such as
            // 2.5, returns to 1.0.
            if (activity.zoomFactor == 1.0f) {
                activity.zoomFactor = activity.maxZoom;
            } else {
                activity.zoomFactor = 1.0f;
            }
            // updateZoom applies the new factor and startPreview repeats the preview request so it
            // takes effect.
            activity.updateZoom();
            activity.startPreview();
            ret = true;
        }
        return ret;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
