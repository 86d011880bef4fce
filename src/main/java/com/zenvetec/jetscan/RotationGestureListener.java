/*
 * Callbacks for RotationGestureDetector: one for each move while rotating, one when the gesture
 * ends.
 */
package com.zenvetec.jetscan;

public interface RotationGestureListener {
    void onRotation(RotationGestureDetector detector);
    void onRotationEnd(RotationGestureDetector detector);
}
