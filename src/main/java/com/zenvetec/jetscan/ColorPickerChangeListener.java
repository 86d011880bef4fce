/*
 * A colour picked on the canvas becomes the pen colour in the pen settings panel, and also the
 * text colour when the text tool is enabled; nothing happens until createView has made penLayout.
 */
package com.zenvetec.jetscan;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;

class ColorPickerChangeListener implements SpenColorPickerListener {

	final SpenDrawTool tool;

	ColorPickerChangeListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@Override
	public void onChanged(int color, int x, int y) {
		if (tool.penLayout != null) {
			SpenSettingPenInfo settingInfo = tool.penLayout.getInfo();
			settingInfo.color = color;
			tool.penLayout.setInfo(settingInfo);
			if (tool.textEnabled) {
				SpenSettingTextInfo textInfo = tool.textLayout.getInfo();
				textInfo.color = color;
				tool.textLayout.setInfo(textInfo);
			}
		}
	}
}
