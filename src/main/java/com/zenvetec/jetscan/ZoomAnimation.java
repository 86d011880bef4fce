/*
 * Animates the view's zoom over 500 ms with ease in and out. It reposts itself each frame until
 * progress reaches 1, then sets NONE. The constructor fixes the bitmap point under the focus. Each
 * frame scales about that point, then translates so the point moves from its starting screen spot
 * toward the view centre.
 */
package com.zenvetec.jetscan;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

class ZoomAnimation implements Runnable
{
	final ZoomImageView view;
	
	private AccelerateDecelerateInterpolator interpolator;
	private long startTime;
	private float startZoom;
	private float targetZoom;
	private float focusX;
	private float focusY;

	private PointF startOffset;
	private PointF endOffset;

	private boolean snapBack;

	ZoomAnimation(ZoomImageView view, float targetZoom, float focusX, float focusY, boolean snapBack)
	{
		this.view = view;
		this.interpolator = new AccelerateDecelerateInterpolator();

		view.setState(TouchState.ANIMATE_ZOOM);
		this.startTime = System.currentTimeMillis();
		this.startZoom = view.normalizedScale;
		this.targetZoom = targetZoom;
		this.snapBack = snapBack;

		// The focus is kept in bitmap coordinates so that it stays on the same image point while
		// the scale changes.
		PointF bitmapPoint = view.touchToBitmapPoint(focusX, focusY, false);
		this.focusX = bitmapPoint.x;
		this.focusY = bitmapPoint.y;
		this.startOffset = view.bitmapToTouchPoint(this.focusX, this.focusY);

		// Center at the end, so compute target from middle of view
		this.endOffset = new PointF(this.view.viewWidth / 2, this.view.viewHeight / 2);
	}

	private float getInterpolatedProgress()
	{
		final int ANIMATION_RUNTIME_MS = 500;

		// Progress is clamped at 1 so that late frames land exactly on the target. For example,
		// 250 ms gives 0.5, which the interpolator also maps to 0.5.
		float progress = Math.min(1, (System.currentTimeMillis() - startTime)
				/ (float) (ANIMATION_RUNTIME_MS));

		return interpolator.getInterpolation(progress);
	}

	private void applyFrame(float progress)
	{
		// The screen point moves in a straight line. At progress 0.5, moving from (100,200) to the
		// centre (500,400) of a 1000x800 view gives (300,300).
		float interpX = this.startOffset.x
				+ (this.endOffset.x - this.startOffset.x) * progress;
		float interpY = this.startOffset.y
				+ (this.endOffset.y - this.startOffset.y) * progress;

		// Calculate how much the focused point within the bitmap
		// has diverged from the desired point.
		PointF bitmapPoint = this.view.bitmapToTouchPoint(this.focusX, this.focusY);
		// Translating by this difference puts the focused bitmap point exactly on the interpolated
		// spot.
		this.view.matrix.postTranslate(interpX - bitmapPoint.x, interpY - bitmapPoint.y);
	}

	private double computeZoom(float progress)
	{
		// Returns a ratio, not a level. Going from 1 to 3, progress 0.5 gives level 2, and with a
		// current scale of 1.5 the factor is 2/1.5 ≈ 1.33.
		float targetZoomLevel = this.startZoom
				+ progress * (this.targetZoom - this.startZoom);
		return (double) targetZoomLevel / this.view.normalizedScale;
	}

	@Override
	public void run()
	{
		float progressRaw = getInterpolatedProgress();
		double zoom = computeZoom(progressRaw);
		// Zooming comes first because applyFrame measures where the zoom moved the focus point.
		this.view.zoomTo(zoom, this.focusX, this.focusY, this.snapBack);
		applyFrame(progressRaw);
		this.view.fixScaleTranslation();
		this.view.setImageMatrix(this.view.matrix);

		if (this.view.transformListener != null)
		    this.view.transformListener.onTransformChanged();

		// At progress 1 the chain ends, and the NONE state lets a double tap toggle the zoom
		// again.
		if (progressRaw < 1f)
			this.view.compatPostOnAnimation(this);
		else
			this.view.setState(TouchState.NONE);
	}
}
