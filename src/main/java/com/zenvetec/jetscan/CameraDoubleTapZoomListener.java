/*
 * Toggles the legacy Camera zoom between none and the maximum on a double tap for CameraActivity;
 * single taps and double-tap events are left unhandled.
 */
package com.zenvetec.jetscan;

import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CameraDoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {
    final CameraActivity activity;

    CameraDoubleTapZoomListener(CameraActivity activity) {
        this.activity = activity;
    }

    public boolean onDoubleTap(MotionEvent e) {
        boolean ret = false;
        // A maxZoom of 0 means no zoom range, so the tap is not consumed and false is returned.
        if (activity.maxZoom != 0) {
            int zoom;
            Camera.Parameters parameters = activity.camera.getParameters();
            // Example: with maxZoom 30, zoom 0 becomes 30; any nonzero zoom such as 12 returns to
            // 0.
            if (parameters.getZoom() == 0) {
                zoom = activity.maxZoom;
            } else {
                zoom = 0;
            }
            parameters.setZoom(zoom);
            // Rejected parameters are ignored, and the tap is still reported as handled.
            try {
                activity.camera.setParameters(parameters);
            } catch (Exception ignored) {
            }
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
