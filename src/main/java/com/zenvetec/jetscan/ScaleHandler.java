/*
 * Drives pinch zoom on the view. onScaleBegin picks ZOOM or ZOOM_ROTATE, and onScale applies each
 * event's factor about the pinch focus. onScaleEnd returns the view to NONE and animates back into
 * minScale..maxScale when the pinch overshot.
 */
package com.zenvetec.jetscan;

import android.view.ScaleGestureDetector;

class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final ZoomImageView view;

	ScaleHandler(ZoomImageView view)
	{
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		float scaleFactor = detector.getScaleFactor();
		// The factor is relative to the previous event; for example, 1.05 makes the image 5%
		// larger than at the last event.
		this.view.zoomTo(scaleFactor, detector.getFocusX(), detector.getFocusY() , true );

		if (this.view.transformListener != null) 
		    this.view.transformListener.onTransformChanged();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		float origScale = this.view.normalizedScale;
		// Allow rotation only while the image is not zoomed in and rotation is not locked.
		
		this.view.setState( origScale > 1.1 || this.view.rotationLocked ? 
				TouchState.ZOOM : 
				TouchState.ZOOM_ROTATE);

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		super.onScaleEnd(detector);
		this.view.setState(TouchState.NONE);
		boolean animateToZoomBoundary = false;
		float targetZoom = this.view.normalizedScale;
		
		// For example, with maxScale 3, releasing at 3.4 animates back to 3 about the view centre.
		// A release inside the range starts no animation.
		if (this.view.normalizedScale > this.view.maxScale)
		{
			targetZoom = this.view.maxScale;
			animateToZoomBoundary = true;
		}
		else if (this.view.normalizedScale < this.view.minScale)
		{
			targetZoom = this.view.minScale;
			animateToZoomBoundary = true;
		}
		
		if (animateToZoomBoundary)
		{
			ZoomAnimation anim = new ZoomAnimation(this.view, targetZoom, 
                    this.view.viewWidth / 2 , 
			        this.view.viewHeight / 2 , true);
            view.compatPostOnAnimation(anim);
		}
	}
}
