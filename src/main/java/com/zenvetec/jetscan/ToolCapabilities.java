package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * Default capability answers for a tool.
 */
public class ToolCapabilities {

	/**
	 * True by default
	 */

	public boolean isAvailable(Activity activity) {
		return true;
	}

	/**
	 * False by default
	 */

	public boolean isDisabled(Activity activity) {
		return false;
	}

	/**
	 * True by default
	 */

	public boolean isEnabledByDefault(Activity activity) {
		return true;
	}

	/**
	 * False by default
	 */

	public boolean requiresSetup(Activity activity) {
		return false;
	}

	/**
	 * False by default
	 */

	public boolean isExperimental(Activity activity) {
		return false;
	}

	/**
	 * True by default
	 */

	public boolean isSupported(Activity activity) {
		return true;
	}

	/**
	 * False by default
	 */

	public boolean isHidden(Activity activity) {
		return false;
	}

	/**
	 * Default is to do nothing
	 */

	public void onPrepare(Activity activity) {
	}

	/**
	 * Default is to do nothing
	 */

	public void onRelease(Activity activity) {
	}

	// Purchases: this billing helper knows of none, so every feature answers unpaid.
	public boolean hasOptOutAdsWatermarks(Activity activity) {
		return false;
	}

	public boolean hasReadPdfFeature(Activity activity) {
		return false;
	}

	public boolean hasOcrFeature(Activity activity) {
		return false;
	}
}
