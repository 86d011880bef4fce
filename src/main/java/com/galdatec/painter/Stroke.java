/*
 * Records one freehand stroke as a Path in image coordinates, with its own brush settings and a
 * point count that PainterView uses to draw single taps as dots.
 */
package com.galdatec.painter;

import android.graphics.Path;
import android.graphics.PointF;

class Stroke {
		int numPoints;
		Path path;
		PointF firstPoint;
		BrushParams brushParams;
		
		final PainterView view;
		
		
		public Stroke(PainterView painterView, float x, float y) {
			this.view = painterView;
			path = null;
			firstPoint = null;
			brushParams = new BrushParams(PainterView.brushParams);
			brushParams.color = brushParams.color & brushParams.opasity;
			path = new Path();
			path.moveTo(x, y);
			// The zero-length segment gives a one-point stroke a path and bounds that can be
			// drawn.
			path.lineTo(x, y);
			firstPoint = new PointF(x, y);
			numPoints = 1;
		}
		
		public void add(PointF point) {
			path.lineTo(point.x, point.y);
			numPoints ++;
		}

		int size() {
			return numPoints;
		}
}
