/*
 * Draws a magnifier circle over SelectAreaView. show() sizes the circle and records where the
 * source bitmap sits on screen. updateMatrix() maps the selected corner's bitmap point, enlarged
 * 1.5 times the view's scale, to the circle centre. draw() paints the circle through a bitmap
 * shader with a cross at its centre. Corner coordinates are in units of 1/10000 of the image size.
 * show() must run before updateMatrix() so that scale, radius and the limits are set; hide() only
 * stops drawing.
 */
package com.zenvetec.jetscan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

class SelectAreaOverlay {
	final float scaleFactor;
	float scale;
	final SelectAreaView view;
	float circleX, circleY; // center of the overlay circle
	float radius;
	Bitmap crossBitmap;
	Matrix matrix;
	boolean visible, onLeftSide;
	Paint paint;
	BitmapShader shader;
	float leftLimit, rightLimit;

	public 
	SelectAreaOverlay(SelectAreaView view) {
		this.view = view;
		scaleFactor = 1.5f;
		visible = false;

		shader = new BitmapShader(view.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		matrix = new Matrix();
		paint = new Paint();
		paint.setShader(shader);

		Resources res = view.getContext().getResources();
		crossBitmap = BitmapFactory.decodeResource(res, R.drawable.cross);
	}

	/**
	 * A corner in the right half (x above 5000) puts the circle on the left, and any other corner
	 * puts it on the right. leftLimit and rightLimit place the circle just outside the bitmap's
	 * edge, and radius keeps it inside the view.
	 */
	private void 
	positionCircle() {
		SelectAreaView v = view;
		if (v.corners[v.selectedCorner].x > 5000) {
			circleX = Math.max(radius, leftLimit);
			onLeftSide = true;
		} else {
			circleX = Math.min(v.getWidth() - radius, rightLimit);
			onLeftSide = false;
		}
	}

	void
	updateMatrix() {
		SelectAreaView v = view;

		if (v.selectedCorner == -1)
			return;

		// Converts the corner from 1/10000 units to bitmap pixels, e.g. x 2500 on a
		// 2000-pixel-wide image gives 500.
		float x = (float) v.corners[v.selectedCorner].x * v.imageWidth / 10000;
		float y = (float) v.corners[v.selectedCorner].y * v.imageHeight / 10000;

		matrix.reset();
		float s = scaleFactor * scale;

		// The circle moves only when the corner is in the top third and on the circle's own side,
		// e.g. circle on the left with the corner at x 2000, y 1000. This keeps the circle from
		// covering the corner being dragged.
		if (v.corners[v.selectedCorner].y < 3333) {
			if (onLeftSide) {
				if (v.corners[v.selectedCorner].x < 3333) {
					positionCircle();
				}
			} else {
				if (v.corners[v.selectedCorner].x > 6666) {
					positionCircle();
				}
			}
		}

		matrix.postScale(s, s);
		// This translation makes bitmap point (x, y) land exactly on the circle centre, since x*s
		// + circleX - x*s = circleX.
		matrix.postTranslate(circleX - x * s, circleY - y * s);
		shader.setLocalMatrix(matrix);
	}

	void
	show(float x, float y) {
		SelectAreaView v = view;
		float[] values = new float[9];
		v.savedMatrix.getValues(values);
		// Only the X scale is read, so the magnification assumes the view scales both axes
		// equally.
		scale = values[Matrix.MSCALE_X];

		// The division is integer division, so a shorter side of 1085 gives a radius of 135.
		radius = Math.min(v.getWidth(), v.getHeight()) / 8;

		circleY = radius;

		visible = true;

		// Maps the bitmap's top-left and top-right corners to screen space to find the bitmap's
		// left and right edges.
		float[] pts = new float[] {
			0, 0, 
			v.sourceBitmap.getWidth(), 0 };
		v.savedMatrix.mapPoints(pts);

		rightLimit = pts[2] + radius;
		leftLimit = pts[0] - radius;

		positionCircle();
	}

	void
	draw(Canvas canvas) {
		if (visible == false)
			return;

		canvas.drawCircle(circleX, circleY, radius, paint);

		Rect src = new Rect(0, 0, crossBitmap.getWidth(), crossBitmap.getHeight());

		// sideSize is half the side of the cross square, so radius 135 gives 16 and a 32-pixel
		// cross.
		int sideSize = (int) (radius / 8);
		Rect dst = new Rect((int) circleX - sideSize, (int) circleY - sideSize,
				(int) circleX + sideSize, (int) circleY + sideSize);

		canvas.drawBitmap(crossBitmap, src, dst, null);
	}

	void
	hide() {
		visible = false;
	}
}
