/*
 * Keeps the text settings panel in step with the engine when text style information changes and
 * the change type is 0. The other callbacks do nothing, and onSelectionChanged returns false.
 */
package com.zenvetec.jetscan;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.engine.SpenTextChangeListener;

class TextChangeListener implements SpenTextChangeListener {

	final SpenDrawTool tool;

	TextChangeListener(SpenDrawTool spenDrawTool) {
		this.tool = spenDrawTool;
	}

	@Override
	public void onChanged(SpenSettingTextInfo textInfo, int type) {
		// textLayout is null when the text tool was not enabled, so the panel is updated only when
		// it exists.
		if ((tool.textLayout != null) && (type == 0)) {
			tool.textLayout.setInfo(textInfo);
		}
	}

	@Override
	public void onFocusChanged(boolean gainFocus) {
	}

	@Override
	public boolean onSelectionChanged(int selectionMode, int type) {
		return false;
	}

	@Override
	public void onMoreButtonDown(SpenObjectTextBox textBox) {
	}
}
