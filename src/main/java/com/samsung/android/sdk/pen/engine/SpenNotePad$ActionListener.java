/*
 * Callbacks through which the note pad reports to its host.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

public interface SpenNotePad$ActionListener {
    /**
     * Called by the layout runnable with mDeltaX and with how far the box's bottom passes the
     * screen height.
     */
    void onChangePan(float areaX, float areaY);

    void onCropBitmap(Bitmap cropBitmap, RectF cropRect, float cropScale, float cropRotateAngle);

    boolean onPostTouch(MotionEvent motionEvent);

    boolean onPreTouch(MotionEvent motionEvent);

    void onSizeChanged();

    void onStop();

    /**
     * Receives the stroke or other object when a pad gesture ends with up or cancel.
     */
    void onUpdate(SpenObjectBase spenObject);

    void onViewTouchEvent(MotionEvent motionEvent, float pdfX, float pdfY, float imageX, float imageY);
}
