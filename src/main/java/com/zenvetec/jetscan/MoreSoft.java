/*
 * Decides, each time the main activity is left by exit or back press, whether to ask the user to
 * open the store listing at AppConfig.storeListUrl first. Its counters and flag live in the
 * "moresoft" shared preferences. app_stoped updates them and either finishes the leave itself or
 * hands that job to the dialog from showMoreSoftDialog, whose buttons call exitApp or
 * callSuperOnBackPressed according to onExit.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The Class MoreSoft.
 */
public class MoreSoft {

	/** The Constant DAYS_UNTIL_PROMPT. */
	private static final int DAYS_UNTIL_PROMPT = 1;
	
	/** The Constant LAUNCHES_UNTIL_PROMPT. */
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	/**
	 * App_stoped.
	 *
	 * @param mContext the m context
	 * @param onExit the on exit
	 */
	public static void app_stoped(final MainActivity mContext, boolean onExit) {

		// With no listing URL configured, the prompt is skipped and nothing is counted.
		if (AppConfig.storeListUrl == null) {
			if (onExit)
				mContext.exitApp();
			else
				mContext.callSuperOnBackPressed();
			return;
		}

		final SharedPreferences prefs = mContext.getSharedPreferences("moresoft", 0);
		// Once the yes or no button has set this flag, every later call just leaves without
		// counting.
		if (prefs.getBoolean("ms_dontshowagain", false)) {
			if (onExit)
				mContext.exitApp();
			else
				mContext.callSuperOnBackPressed();
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("ms_launch_count", 0) + 1;
		editor.putLong("ms_launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("ms_date_firstlaunch", 0);

		boolean dlgOn = false;
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The first counted call finds the date 0, so this test passes, but the count is then
			// only 1. For example, the third call shows the dialog only if it comes at least
			// 86,400,000 ms after the first call's recorded time.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showMoreSoftDialog(mContext, editor, onExit);
				dlgOn = true;
			}
		}

		if (date_firstLaunch == 0)
			editor.putLong("ms_date_firstlaunch", System.currentTimeMillis());

		// The commit saves the count and first date while the dialog is still open, because show
		// returns without waiting. The buttons later reuse this editor to add the flag.
		editor.commit();

		// When the dialog is shown, its buttons take over calling exitApp or
		// callSuperOnBackPressed.
		if (dlgOn == false)
			if (onExit)
				mContext.exitApp();
			else
				mContext.callSuperOnBackPressed();

	}

	/**
	 * Show more soft dialog.
	 *
	 * @param mContext the mcontext
	 * @param editor the editor
	 * @param onExit the on exit
	 */
	public static void showMoreSoftDialog(final MainActivity mContext, final SharedPreferences.Editor editor, final boolean onExit) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mContext.getString(R.string.moresoft_label));
		dialog.setMessage(mContext.getString(R.string.askmoresoft));
		dialog.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// If startActivity throws, the flag is never written, so the prompt can come back
				// on a later leave.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeListUrl)));
					if (editor != null) {
						editor.putBoolean("ms_dontshowagain", true);
						editor.commit();
					}
				} catch (Exception e) {
				}
			}
		});
		dialog.setNeutralButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onExit)
					mContext.exitApp();
				else
					mContext.callSuperOnBackPressed();
			}
		});
		dialog.setNegativeButton(mContext.getString(R.string.norate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (editor != null) {
						editor.putBoolean("ms_dontshowagain", true);
						editor.commit();
					}
					dialog.dismiss();
					if (onExit)
						mContext.exitApp();
					else
						mContext.callSuperOnBackPressed();
				} catch (Exception e) {
				}
			}
		});

		dialog.show();
	}
}
