package com.zenvetec.jetscan;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for the camera2 screen: scales the zoom factor by the gesture, kept within
 * 1.0..maxZoom.
 */
class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final CameraActivity2 activity;

    CameraZoomListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = activity.zoomFactor * detector.getScaleFactor();
        activity.zoomFactor = Math.max(1.0f, Math.min(zoom, activity.maxZoom));
        activity.updateZoom();
        // Preview is restarted so the new zoom takes effect.
        activity.startPreview();
        return true;
    }
}
