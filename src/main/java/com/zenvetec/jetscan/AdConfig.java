/*
 * Static settings for ad unit identifiers, an analytics key pair and a counter, plus two static ad
 * entry points that each take the calling Activity.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.view.View;

public class AdConfig {
	
	static String adUnitIdBanner = "YOUR_BANNER_AD_UNIT_ID";
	static String adUnitIdInterstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	static int counter = 0;
	static String analyticsKey = "YOUR_ANALYTICS_KEY";
	static String analyticsSecret = "YOUR_ANALYTICS_SECRET";
		
	static public View createAdView (Activity activity) {	  
		return null;
	}

	static public void showAd (Activity activity) {		
	}    
}
