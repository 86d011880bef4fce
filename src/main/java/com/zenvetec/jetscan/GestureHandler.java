/*
 * Turns gesture detector callbacks into view actions. A double tap toggles between minimum and
 * maximum zoom with an animation, a fling starts a FlingAnimation, and long press and single tap
 * become click events. An optional doubleTapListener on the view sees double and single taps
 * first.
 */
package com.zenvetec.jetscan;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener 
{
	final ZoomImageView view;

	GestureHandler(ZoomImageView view) 
	{
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		boolean consumed = false;
		
	    if (view.doubleTapListener != null)
	    {
	    	consumed = this.view.doubleTapListener.onDoubleTap(e);
	    }
		
		// The toggle runs only when the view is idle, not during a drag, fling or zoom. The scale
		// comparison is exact, so any scale other than minScale, such as a pinched 1.7, zooms out
		// to minScale.
		if (this.view.state == TouchState.NONE )
		{
			float targetZoom = (this.view.normalizedScale == this.view.minScale)?
					this.view.maxScale : this.view.minScale;
			ZoomAnimation anim = new ZoomAnimation(this.view, targetZoom, e.getX(), e.getY(), false);
            view.compatPostOnAnimation(anim);
			// Returns true even when the listener declined, because the toggle handled the event.
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{

		if (this.view.doubleTapListener != null)
	    {
	    	return this.view.doubleTapListener.onDoubleTapEvent(e);
	    }
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		// The previous fling is stopped first so that two animations never move the matrix at
		// once.
		if (this.view.fling != null)
		{
			this.view.fling.cancelFling();
		}
		this.view.fling = new FlingAnimation(this.view, (int) velocityX, (int) velocityY);
        view.compatPostOnAnimation(this.view.fling);
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		this.view.performLongClick();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
	    // When a listener is set, no click is performed and the listener's result is returned.
	    if (view.doubleTapListener != null)
	    {
	    	return this.view.doubleTapListener.onSingleTapConfirmed(e);
	    }
		else
			return this.view.performClick();
	}
}
