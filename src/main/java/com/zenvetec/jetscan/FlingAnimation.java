/*
 * Runs a fling of the zoomed image as a frame callback that reposts itself. The constructor sets
 * the view's FLING state and starts a FlingScroller bounded so the image edges stay inside the
 * view. Each run() adds the scroller's position change to the view's shared matrix. A new touch or
 * a new fling stops it through cancelFling.
 */
package com.zenvetec.jetscan;

import android.graphics.Matrix;

class FlingAnimation implements Runnable
{
	final ZoomImageView view;
	
	FlingScroller scroller;
	int lastX;
	int lastY;

	FlingAnimation(ZoomImageView view, int velocityX, int velocityY)
	{
		this.view = view;
		view.setState(TouchState.FLING);
		this.scroller = new FlingScroller(view, view.context);
		view.matrix.getValues(view.matrixValues);

		int startX       = (int) view.matrixValues[Matrix.MTRANS_X];
		int startY       = (int) view.matrixValues[Matrix.MTRANS_Y];

		int minX, maxX, minY, maxY;

		// When the image is wider than the view, the x translation ranges from viewWidth -
		// imageWidth up to 0. For example, a 1000 view and a 2500 image give -1500..0. Otherwise
		// min and max both equal startX, which pins that axis.
		if (view.getImageWidth() > view.viewWidth)
		{
			minX = view.viewWidth - (int) view.getImageWidth();
			maxX = 0;
		}
		else
		{
			minX = maxX = startX;
		}

		if (view.getImageHeight() > view.viewHeight)
		{
			minY = view.viewHeight - (int) view.getImageHeight();
			maxY = 0;
		}
		else
		{
			minY = maxY = startY;
		}

		this.scroller.fling(startX, startY, velocityX, velocityY, minX,
				maxX, minY, maxY);
		this.lastX = startX;
		this.lastY = startY;
	}

	public void cancelFling()
	{
		// scroller is null once run() has seen it finish, so a late cancel leaves the state alone.
		if (this.scroller != null)
		{
			this.view.setState(TouchState.NONE);
			this.scroller.forceFinish(true);
		}
	}

	@Override
	public void run()
	{
		if (this.view.transformListener != null) 
		    this.view.transformListener.onTransformChanged();

		if (this.scroller.isFinished())
		{
			this.scroller = null;
			return;
		}

		if (this.scroller.computeScroll())
		{
			int newX = this.scroller.getCurrX();
			int newY = this.scroller.getCurrY();
			// Only the change since the last frame is posted, because the matrix already holds the
			// earlier frames' movement.
			int transX = newX - this.lastX;
			int transY = newY - this.lastY;
			this.lastX = newX;
			this.lastY = newY;
			this.view.matrix.postTranslate(transX, transY);
			this.view.fixTranslation();
			this.view.setImageMatrix(this.view.matrix);
			// Queues the next frame only while computeScroll reports the fling still moving.
			this.view.compatPostOnAnimation(this);
		}
	}
}
