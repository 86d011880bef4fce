/*
 * Refits the dropdown's popup to its anchor, capping the stored height at the space the window
 * reports as available.
 */
package com.samsung.android.sdk.pen.settingui;

class PositionUpdateRunnable implements Runnable
{
	final SPenFontSizeDropdown dropdown;

	PositionUpdateRunnable(SPenFontSizeDropdown dropdown) {
		this.dropdown = dropdown;
	}

	public void run() {
		try {
			if (dropdown.context != null) {
				int mHeight = dropdown.windowHeight;
                    
				// For example, a requested 800 with 600 available gives 600.
				if (mHeight > dropdown.window.getMaxAvailableHeight(dropdown.anchor)) {
					mHeight = dropdown.window.getMaxAvailableHeight(dropdown.anchor);
				}
				
				SPenFontSizeDropdown.isAutoScroll = false;
				dropdown.window.update(dropdown.anchor, dropdown.windowWidth, mHeight);
				SPenFontSizeDropdown.isAutoScroll = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
