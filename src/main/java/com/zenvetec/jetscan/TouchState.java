/*
 * The modes the zoom view's handlers switch between to decide which gesture controls the matrix.
 */
package com.zenvetec.jetscan;

public enum TouchState
{
	NONE,
	DRAG,
	ZOOM,
	FLING,
	ANIMATE_ZOOM,
	ZOOM_ROTATE,
}
