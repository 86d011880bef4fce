/*
 * Tracks device orientation for CameraActivity2 by storing the nearest right angle in
 * rotationOffset, ignoring unknown readings.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener {
    final CameraActivity2 activity;

    CameraOrientationListener(CameraActivity2 activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onOrientationChanged(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // round to the nearest multiple of 90 degrees
            activity.rotationOffset = (orientation + 45) / 90 * 90;
        }
    }
}
