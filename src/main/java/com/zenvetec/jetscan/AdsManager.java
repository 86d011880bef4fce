/*
 * Holds ad network settings and the entry points for ads. The ad methods here do nothing, and
 * startAdsInView returns null. checkInet reports whether the active network is both connected and
 * available.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AdsManager {
	
	// Values for useAds
	static final int ADMOB_ID = 1;
	static final int MOPUB_ID = 2;
	
	static String adMobBannerID = "YOUR_ADMOB_BANNER_ID";
	static String adMobFullScreenID = "YOUR_ADMOB_FULLSCREEN_ID";
	static String mopubBannerID = "YOUR_MOPUB_BANNER_ID";
	static String mopubFullScreenID = "YOUR_MOPUB_FULLSCREEN_ID";
	static int useAds = 1;

	public static void showFullScreenAd(Activity activity) {
	}

	public static View startAdsInView(Activity activity) {
		return null;
	}
	
	public static void stopAdsInView(Activity activity, View adView) {
	}
	
	static boolean checkInet(Activity activity)
	{
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection at all; otherwise both the connected
        // and the available checks must pass to return true.
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        if (i == null)
          return false;
        if (!i.isConnected())
          return false;
        if (!i.isAvailable())
          return false;
        return true;
	}
}
