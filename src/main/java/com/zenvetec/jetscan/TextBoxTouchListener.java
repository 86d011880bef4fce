/*
 * When the active input type lifts off the canvas while the text action is on and no control is
 * open, a new text box is added at the touch point and selected for editing. The listener returns
 * false, so the engine still handles the event.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;

class TextBoxTouchListener implements SpenTouchListener {

	final SpenDrawTool tool;

	TextBoxTouchListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@TargetApi(14)
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if ((e.getAction() == MotionEvent.ACTION_UP) &&
			(e.getToolType(0) == tool.toolType)) {
			if ((tool.surfaceView.getControl() == null) &&
				(tool.surfaceView.getToolTypeAction(tool.toolType) == SpenSurfaceView.ACTION_TEXT)) {
				SpenObjectTextBox textBox = new SpenObjectTextBox();

				// With zero width and height, toPageRect gives only the touch point in page space.
				// The next two lines grow it into a box 200 by 50 page units with its top-left
				// corner at the touch.
				RectF rect = tool.toPageRect(e.getX(), e.getY(), 0, 0);
				rect.right += 200;
				rect.bottom += 50;
				textBox.setRect(rect, true);
				tool.pageDoc.appendObject(textBox);
				tool.pageDoc.selectObject(textBox);
				tool.surfaceView.update();
			}
		}
		return false;
	}
}
