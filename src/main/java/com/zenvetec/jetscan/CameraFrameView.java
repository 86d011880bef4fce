/*
 * Draws a translucent white frame inside the view's edges as four filled bands, each one twelfth
 * of the shorter side thick. Top and bottom span the full width and the sides fill only between
 * them, so no area is painted twice.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFrameView extends View {

    public CameraFrameView(Context context) {
        super(context);
    }

    public CameraFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int w = getWidth();
        int h = getHeight();
        // Example: a 1200x1800 view gives 100-pixel bands, with integer division truncating any
        // remainder.
        int border = Math.min(w, h)/12;

        Paint paint = new Paint();

        paint.setStrokeWidth(2);
        paint.setColor(Color.argb(64, 255,255,255));
        paint.setStyle(Paint.Style.FILL);

        // top
        canvas.drawRect(0, 0, w, border, paint);
        // left
        canvas.drawRect(0, border, border, h-border, paint);
        // right
        canvas.drawRect(w-border, border, w, h-border, paint);
        // bottom
        canvas.drawRect(0, h-border, w, h, paint);
    }
}
