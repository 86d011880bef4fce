/*
 * On each layout change of the surface view, if a background image path is set, it computes the
 * scale that fits that image inside the view (the smaller of the width and height ratios) and
 * checks whether that scale exceeds 1.
 */
package com.zenvetec.jetscan;

import android.graphics.Point;
import android.view.View;

class CanvasLayoutListener implements View.OnLayoutChangeListener {

	final SpenDrawTool tool;

	CanvasLayoutListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		if ((tool.backgroundImagePath != null) && (tool.backgroundImagePath.length() > 0)) {
			float w = tool.surfaceView.getWidth();
			float h = tool.surfaceView.getHeight();
			Point p = AppUtils.getImageSize(tool.backgroundImagePath);

			float z = Math.min(w / p.x, h / p.y);

			if (z > 1.f) {
			}
		}
	}
}
