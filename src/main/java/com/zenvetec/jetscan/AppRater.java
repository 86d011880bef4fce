/*
 * Counts app launches in a private preferences file. Once seven launches have been counted and
 * three days have passed since the first recorded launch, it shows a rating dialog. Choosing rate
 * or no-thanks sets a flag that stops all further prompts. Choosing later leaves the counters
 * alone, so the dialog appears again on the next launch.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		
		// Without a store URL there is nothing to rate, so launches are not even counted.
		if (AppConfig.storeFullUrl == null)
			return;
		
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) 
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet; the current time is then recorded once
		// and kept after that.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Three days is 259,200,000 ms, which fits in an int, so this product does not
			// overflow.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					((1000 * 60 * 60 * 24) * DAYS_UNTIL_PROMPT)) {
				showRateDialog(mContext, editor);
			}
		}

		// This saves the counter and the first-launch time. It runs right after show, which does
		// not wait for a button press.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mContext.getString(R.string.ratedlgtitle));

		dialog.setMessage(mContext.getString(R.string.ratemsg));
		dialog.setPositiveButton(mContext.getString(R.string.ratedlgtitle), new OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// The flag is set only if the store activity starts; if the URL fails to open,
					// the exception is swallowed and the prompt stays enabled.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeFullUrl)));
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				} catch (Exception e) {
				}
			}
		});

		dialog.setNeutralButton(mContext.getString(R.string.later), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.setNegativeButton(mContext.getString(R.string.norate), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				} catch (Exception e) {
				}
			}
		});

		dialog.show();
	}
}
