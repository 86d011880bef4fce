/*
 * Gives FlingAnimation a single fling interface over Scroller on SDK levels below 9 and
 * OverScroller from level 9 up. Every method branches on the useLegacy flag fixed in the
 * constructor. Callers start with fling, then call computeScroll followed by getCurrX/getCurrY
 * each frame, and stop with forceFinish or check isFinished.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * GINGERBREAD is API level 9. The annotation covers the OverScroller use, while the runtime check
 * in the constructor keeps older devices on Scroller.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class FlingScroller {
	final ZoomImageView zoomView;
	/**
	 * Only one of scroller and overScroller is created; the other stays null.
	 */
	Scroller scroller;
	OverScroller overScroller;
    boolean useLegacy;

    public FlingScroller(ZoomImageView view, Context context){
        zoomView = view;
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if(SDK_INT<9) {
            useLegacy = true;
            scroller  = new Scroller(context);
        }
        else {
            useLegacy = false;
            overScroller    = new OverScroller(context);
        }
    }

    /**
     * Arguments pass straight through. The min and max values bound the final position, so equal
     * min and max pin that axis.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY){
        if(useLegacy)
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        else
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void forceFinish(boolean finished){
        if(useLegacy)
            scroller.forceFinished(finished);
        else
            overScroller.forceFinished(finished);

    }

    public boolean isFinished(){
        return useLegacy ? scroller.isFinished() : overScroller.isFinished();
    }

    /**
     * Advances the animation to the current time and returns true while it is still running. Call
     * this before getCurrX/getCurrY to get current values.
     */
    public boolean computeScroll(){
        boolean result;
        if(useLegacy)
            result = scroller.computeScrollOffset();
        else {
            result = overScroller.computeScrollOffset();
        }
        return result;
    }

    public int getCurrX(){
        return useLegacy ? scroller.getCurrX() : overScroller.getCurrX();
    }

    public int getCurrY(){
        return useLegacy ? scroller.getCurrY() : overScroller.getCurrY();
    }

	
}
