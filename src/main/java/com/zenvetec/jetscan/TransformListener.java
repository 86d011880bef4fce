package com.zenvetec.jetscan;

/*
 * Callback invoked on events that modify the state of {@link ZoomImageView}
 */
public interface TransformListener 
{

	/*
	 * Called after the image is moved, scaled, or rotated.
	 */
	void onTransformChanged();

}
