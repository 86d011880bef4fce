/*
 * Tracks a two-finger turn on the zoom view. onRotation stores currentRotation and rotationCenter,
 * which TouchHandler uses to preview the turn. onRotationEnd snaps the turn to a quarter turn or
 * to nothing, rotates the bitmap, and saves it on a RotationThread that reports back through a
 * RotationHandler. It also keeps totalRotation within -180..180.
 */
package com.zenvetec.jetscan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotationController implements RotationGestureListener
{
	final ZoomImageView view;

	RotationController(ZoomImageView view)
	{
		this.view = view;
	}

	@Override
	public void onRotation(RotationGestureDetector rotationDetector)
	{
		// Outside ZOOM_ROTATE, for example when zoomed past 1.1, the angle is reset so no preview
		// appears.
		if (this.view.state != TouchState.ZOOM_ROTATE)
		{
			this.view.currentRotation = 0;
		}
		else
		{
			this.view.currentRotation = rotationDetector.getAngle();
			rotationDetector.getCenter(this.view.rotationCenter);
		}
	}

	@Override
	public void onRotationEnd(RotationGestureDetector rotationDetector)
	{
		// Snapping works like this: 41 becomes 90, -50 becomes -90, and 40 or -40 become 0.
		if (this.view.currentRotation > 40)
			this.view.currentRotation = 90;
		else if (this.view.currentRotation < -40)
			this.view.currentRotation = -90;
		else
			this.view.currentRotation = 0;
	
		if (this.view.currentRotation != 0)
		{
	
			Matrix mat = new Matrix();
			mat.postRotate(this.view.currentRotation);
	
			Bitmap nbitmap = Bitmap.createBitmap(this.view.imageBitmap, 
					0, 0, 
					this.view.imageBitmap.getWidth(), 
					this.view.imageBitmap.getHeight(), mat, false);

			if (nbitmap != null)
			{
				this.view.setImageBitmap(nbitmap);
		
				int position = AppSession.getCurrentPage();
				// The save runs only for a valid page index; the view shows the rotated bitmap
				// either way.
				if (position >= 0 && position < AppSession.getInstance().countPages()) 
				{
				    RotationHandler rhandler = new RotationHandler(this);
				    RotationThread rthread = new RotationThread(this, position, rhandler);
				    rthread.start();
				}
			}
		}
		// The running total wraps, so 180 + 90 = 270 becomes -90.
		this.view.totalRotation += this.view.currentRotation;
		if (this.view.totalRotation < -180.0f)
			this.view.totalRotation += 360.0f;
		if (this.view.totalRotation > 180.0f)
			this.view.totalRotation += -360.0f;
	
		this.view.currentRotation = 0;
	}
}
