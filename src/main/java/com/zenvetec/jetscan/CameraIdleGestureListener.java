/*
 * Consumes no gestures for CameraActivity: every callback returns false or does nothing, so the
 * listener only fulfils the OnGestureListener contract for a GestureDetector.
 */
package com.zenvetec.jetscan;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CameraIdleGestureListener implements GestureDetector.OnGestureListener {
    final CameraActivity activity;

    CameraIdleGestureListener(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning false reports the touch as unhandled to the GestureDetector.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
