/*
 * Draws a focus indicator: a circle centred in the view whose look follows focusState, which
 * callers set through setfState. NORMAL gives a translucent black outline, LOCKED an opaque green
 * outline and UNFOCUSED a filled red circle.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View
{
	private MeteringRectangle[] meteringAreas = null;

    public FocusView(Context context) {
        super(context);
    }

    FocusState focusState = FocusState.NORMAL;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint color = new Paint();
        
        switch(focusState) {
        case NORMAL:
            color.setColor(Color.argb(120, 0, 0, 0));
            break;
        case LOCKED:
            color.setColor(Color.argb(255, 0, 255, 0));
            break;
        case UNFOCUSED:
            color.setColor(Color.argb(255, 255, 0, 0));
            break;
        }

        color.setStrokeWidth(2);
        
        if(focusState != FocusState.UNFOCUSED)
        	color.setStyle( Style.STROKE );
        else        
        	color.setStyle( Style.FILL_AND_STROKE );

        int vWidth = getWidth();
        int vHeight = getHeight();
        
        // The bounds below span radius pixels, so the circle's diameter is a quarter of the
        // shorter side: a 400 by 800 view gives 100, drawn from x 150 to 250 and y 350 to 450.
        int radius = Math.min(vWidth, vHeight)/4;

        canvas.drawOval(new RectF((vWidth-radius)/2.0f, (vHeight-radius)/2.0f, (vWidth+radius)/2.0f, (vHeight+radius)/2.0f), color);
    }

    public void setfState(FocusState newState){
        focusState = newState;
    }

};
