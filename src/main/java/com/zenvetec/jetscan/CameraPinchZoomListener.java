/*
 * Zooms the legacy Camera one step per scale event during a pinch for CameraActivity. Spreading
 * the fingers steps the zoom up, pinching steps it down, and the result is kept between 0 and
 * maxZoom. zoomLevel is refreshed at the start of the gesture and on each step.
 */
package com.zenvetec.jetscan;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

public class CameraPinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final CameraActivity activity;
    float zoomLevel = 1.0f;

    public CameraPinchZoomListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        detector.getScaleFactor();
        try {
            Camera.Parameters parametros = activity.camera.getParameters();
            zoomLevel = parametros.getZoom();
            int zoom = parametros.getZoom();
            // Only the direction of the scale factor matters, not its size: any factor above 1.0
            // adds one step, any other subtracts one.
            if (detector.getScaleFactor() > 1.0f) {
                int delta = zoom + 1;
                if (delta < 0) {
                    delta = 0;
                }
                // Example: with maxZoom 10, zoom 4 becomes 5 and zoom 10 stays 10.
                parametros.setZoom(delta > activity.maxZoom ? activity.maxZoom : delta);
                activity.camera.setParameters(parametros);
            } else {
                // Example: zoom 0 would become -1 and is raised to 0, so repeated pinching stops
                // at no zoom.
                int delta = zoom - 1;
                if (delta < 0) {
                    delta = 0;
                }
                parametros.setZoom(delta > activity.maxZoom ? activity.maxZoom : delta);
                activity.camera.setParameters(parametros);
            }
        } catch (Exception ignored) {
        }
        // Returning true tells the ScaleGestureDetector the event was consumed, even when the
        // camera rejected the new parameters.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoomLevel = activity.camera.getParameters().getZoom();
        // Returning true lets the detector keep sending scale events for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
