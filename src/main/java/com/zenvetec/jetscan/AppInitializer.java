/*
 * Counts app launches in the "apprater" SharedPreferences file and, once enough launches and days
 * have passed, shows a three-button rating dialog. maybeShowRatePrompt passes its own pending
 * editor to the dialog's listeners, which can later set the dontshowagain flag and commit. That
 * flag then stops all further counting and prompting.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class AppInitializer {

	static public void maybeShowRatePrompt (Context context) {
		// Without a store URL the method returns before counting, so the launch count does not
		// grow either.
		if ( AppConfig.storeFullUrl == null)
			return;
		
		final String PREFS_NAME = "apprater";
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		// Once the user has chosen rate or never, the method returns before the counter is
		// touched.
		if (prefs.getBoolean("dontshowagain", false))            
			return;
			 
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
			 
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first-launch time yet, so the first counted run records the current
		// time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		// Show the rate prompt after 7 launches and 3 days since the first launch
		if (launch_count >= 7 && (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000))) {
			showRatePrompt (context, editor);
		}
			   
		// The commit runs after show() returns, because the dialog does not block. The listeners
		// commit again later on this same editor.
		editor.commit();
	}
	   

	static public void showRatePrompt (Context context, final SharedPreferences.Editor editor) {
	    // Show the rate prompt 
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.ratedlgtitle));
		builder.setMessage(context.getString(R.string.ratemsg));
		builder.setPositiveButton(context.getString(R.string.ratedlgtitle), 
				new RateYesListener (context, editor));
		builder.setNeutralButton(context.getString(R.string.later), new RateLaterListener());
		builder.setNegativeButton(context.getString(R.string.norate), new RateNeverListener (editor));
		builder.show();
	}
  
}
