/*
 * The eraser panel's clear-all removes every object from the page, then redraws the surface view.
 */
package com.zenvetec.jetscan;

import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;

class EraserClearListener implements SpenSettingEraserLayout.EventListener {

	final SpenDrawTool tool;

	EraserClearListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@Override
	public void onClearAll() {
		tool.pageDoc.removeAllObject();
		tool.surfaceView.update();
	}
}
