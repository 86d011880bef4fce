package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;

/**
 * Default activity hooks; they do nothing and return fixed answers.
 */
public class ActivityHooks {

	public static void onPrepare(Activity activity) {
	}

	public static void onFinish(Activity activity) {

	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Fixed answers: allowed, not denied, cancelable and rotatable; no dialog, not busy and not
	 * locked.
	 */
	public boolean isAllowed(Activity activity) {
		return true;
	}

	public boolean isDenied(Activity activity) {
		return false;
	}

	public boolean canCancel(Activity activity) {
		return true;
	}

	public boolean showsDialog(Activity activity) {
		return false;
	}

	public boolean isBusy(Activity activity) {
		return false;
	}

	public boolean canRotate(Activity activity) {
		return true;
	}

	public boolean isLocked(Activity activity) {
		return false;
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
