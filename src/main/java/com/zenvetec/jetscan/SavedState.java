/*
 * Plain holder for a zoom view's zoom, translation and scale type, plus the view they belong to.
 */
package com.zenvetec.jetscan;

import android.widget.ImageView;

class SavedState
{
	final ZoomImageView view;
	public float zoom;
	public float translateX;
	public float translateY;
	public ImageView.ScaleType scaleType;

	public SavedState(ZoomImageView view, float zoom, float translateX, float translateY,
			ImageView.ScaleType scaleType)
	{
		this.view = view;
		this.zoom = zoom;
		this.translateX = translateX;
		this.translateY = translateY;
		this.scaleType = scaleType;
	}
}
