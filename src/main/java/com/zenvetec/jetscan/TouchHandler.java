/*
 * Routes every touch on the zoom view. An optional touchListener may consume the event; otherwise
 * the scale, gesture and rotation detectors see it, and a one-finger drag updates the shared
 * matrix. The handler then redraws, using a rotated copy of the matrix while ZOOM_ROTATE is
 * active, and notifies the transformListener. The state set by the gesture handlers decides
 * whether a move drags.
 */
package com.zenvetec.jetscan;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener
{
	final ZoomImageView view;

	TouchHandler(ZoomImageView view)
	{
		this.view = view;
		this.lastTouch = new PointF();
	}

	private PointF lastTouch;

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		// If the external listener returns true, all built-in handling is skipped, yet the event
		// is still reported as consumed.
		if (this.view.touchListener == null || 
			this.view.touchListener.onTouch(v, e) == false )
		{
			// The detectors run before the state switch, so a pinch that starts in this event has
			// already changed the state.
			this.view.scaleDetector.onTouchEvent(e);
			this.view.gestureDetector.onTouchEvent(e);
			this.view.rotationDetector.onTouchEvent(e);
	
			PointF newTouch = new PointF(e.getX(), e.getY());
	
			switch (this.view.state)
			{
			// While pinching, single-finger handling is skipped and the scale handler moves the
			// image.
			case ZOOM_ROTATE:
			case ZOOM:
				break;
	
			case NONE:
			case DRAG:
			case FLING:
	
				switch (e.getAction())
				{
				case MotionEvent.ACTION_DOWN:
	
					this.lastTouch.set(newTouch);
					// If a fling is animating, stop it.
					if (this.view.fling != null)
					{
						this.view.fling.cancelFling();
					}
					this.view.setState(TouchState.DRAG);
					break;
	
				// Lifting one of two fingers also ends the drag, so the remaining finger does not
				// drag until a fresh first touch.
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:

					this.view.setState(TouchState.NONE);
					break;
	
				case MotionEvent.ACTION_MOVE:
	
					if (this.view.state == TouchState.DRAG)
					{
						// These deltas are measured from the last point. fixDragTranslation limits
						// them against the view and image sizes before they are posted.
						float deltaX = newTouch.x - lastTouch.x;
						float deltaY = newTouch.y - lastTouch.y;
	
						float fixTransX = this.view.fixDragTranslation(deltaX, this.view.viewWidth,
								this.view.getImageWidth());
						float fixTransY = this.view.fixDragTranslation(deltaY, this.view.viewHeight,
								this.view.getImageHeight());
	
						this.view.matrix.postTranslate(fixTransX, fixTransY);
						this.view.fixTranslation();
	
						lastTouch.set(newTouch.x, newTouch.y);
					}
					break;
				}
	
				break;
			}
	
			if (this.view.state == TouchState.ZOOM_ROTATE)
			{
				// Drawing from a copy keeps the preview turn out of the stored matrix. For
				// example, a 30 degree turn is shown about rotationCenter and dropped if the snap
				// gives 0.
				this.view.rotationMatrix.set(this.view.matrix);
	
				if (this.view.currentRotation != 0)
	               this.view.rotationMatrix.postRotate(this.view.currentRotation, this.view.rotationCenter.x, this.view.rotationCenter.y);

				this.view.setImageMatrix(this.view.rotationMatrix);
			}
			else
				this.view.setImageMatrix(this.view.matrix);

			if (this.view.transformListener != null)
                this.view.transformListener.onTransformChanged();

		}
		return true;
	}
}
