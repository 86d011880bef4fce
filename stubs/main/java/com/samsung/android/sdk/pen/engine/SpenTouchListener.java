// Stand-in for the Samsung Pen SDK: receives touches on the drawing surface.
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
