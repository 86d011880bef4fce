/*
 * Tracks a two-finger rotation. The first and second pointer-downs fix a starting line, and each
 * move reports the signed angle between that line and the current one through the listener. A
 * pointer id of -1 means that pointer is not tracked, and rotation is reported only while both ids
 * are set. A finger lifting or a cancel calls onRotationEnd if both pointers were tracked.
 */
package com.zenvetec.jetscan;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class RotationGestureDetector {
    /**
     * Ids of the first and second pointers; both start positions are captured together when the
     * second pointer goes down.
     */
    private int pointerIdC;
    private int pointerIdD;
    private View view;

    private PointF startPointD = new PointF();
    private PointF startPointC = new PointF();
    private float rotation;

    private RotationGestureListener listener;

    public RotationGestureDetector(View view, RotationGestureListener listener) {
        this.listener = listener;
        this.view = view;

        pointerIdC = -1;
        pointerIdD = -1;
    }

    // Signed angle in degrees between the start line and the current line, normalized to [-180, 180]
    private float angleBetween(PointF pDA, PointF pDB, PointF pMA, PointF pMB) {
        float a = (float) Math.atan2(pDA.y - pDB.y, pDA.x - pDB.x);
        float b = (float) Math.atan2(pMA.y - pMB.y, pMA.x - pMB.x);

        // Example: a start angle of 30 and a current angle of 10 give 20, returned as -20. A
        // difference of 350 wraps to -10 and is returned as 10.
        float angle = (float) Math.toDegrees(a - b) % 360.0f;

        if (angle < -180.0f) angle += 360.0f;
        if (angle > 180.0f) angle -= 360.0f;
        angle = -angle;
        return angle;
    }

    public float getAngle() {
        return rotation;
    }

    /**
     * Midpoint of the two start positions, not of the current finger positions.
     */
    public void getCenter(PointF point) {
        point.set((startPointC.x + startPointD.x) / 2.0f, (startPointC.y + startPointD.y) / 2.0f);
    }

    void readPoint(MotionEvent motionEvent, int pointerId, PointF point) {
        int pointerIndex = motionEvent.findPointerIndex(pointerId);
        point.set(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                pointerIdC = motionEvent.getPointerId(motionEvent.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {

                // A second pointer restarts the angle from zero and captures both start points. If
                // no first pointer was recorded, both ids are cleared so that moves report
                // nothing.
                pointerIdD = motionEvent.getPointerId(motionEvent.getActionIndex());
                rotation = 0.0f;
                if (pointerIdC == -1 || pointerIdD == -1) {
                    pointerIdC = -1;
                    pointerIdD = -1;
                } else {
                    readPoint(motionEvent, pointerIdC, startPointC);
                    readPoint(motionEvent, pointerIdD, startPointD);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {

                // Ends the rotation when a non-final finger lifts, then clears the second id, so
                // until another finger goes down, moves report zero rotation.
                if (listener != null)
                    if (pointerIdC != -1 && pointerIdD != -1) {
                        listener.onRotationEnd(this);
                    }

                pointerIdD = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {


                if (pointerIdC == -1 || pointerIdD == -1) {
                    rotation = 0.0f;
                } else {

                    // Current positions are read by id through findPointerIndex, so the pointers'
                    // order within the event does not matter.
                    PointF pointD = new PointF();
                    PointF pointC = new PointF();
                    readPoint(motionEvent, pointerIdC, pointC);
                    readPoint(motionEvent, pointerIdD, pointD);
                    rotation = angleBetween(startPointD, startPointC, pointD, pointC);
                    if (listener != null)
                        listener.onRotation(this);

                }
                break;
            }
            case MotionEvent.ACTION_UP: {


                if (listener != null)
                    if (pointerIdC != -1 && pointerIdD != -1) {
                        listener.onRotationEnd(this);
                    }

                // The last finger up clears the first id and the angle.
                pointerIdC = -1;
                rotation = 0.0f;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {


                if (listener != null)
                    if (pointerIdC != -1 && pointerIdD != -1) {
                        listener.onRotationEnd(this);
                    }

                pointerIdC = -1;
                pointerIdD = -1;
                rotation = 0.0f;
                break;
            }
        }
        return true;
    }
}
