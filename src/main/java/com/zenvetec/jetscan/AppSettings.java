package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * Ads settings. Plain stand-in for the ad service: this build shows no ads, so adsMode and
 * adsState stay 0 and the calls do nothing.
 */
public class AppSettings {
	public static int adsMode = 0;
	public static int adsState = 0;

	public static void init(Activity activity) {
	}

	public static void initAds(Activity activity) {
	}

	public static void loadAds(Activity activity) {
	}

	public static void showAds(Activity activity) {
	}
}
