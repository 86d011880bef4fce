/*
 * Decides, on back or on exit, whether to show a prompt that opens the store listing, then exits
 * or runs the default back handling. It keeps a call count and a first-call time in the "moresoft"
 * preferences. The prompt appears from the third counted call onward once a day has passed since
 * the first, unless no listing URL is configured or ms_dontshowagain is set. When the prompt
 * shows, its Later and No listeners finish the exit or back action, while the Yes listener opens
 * the listing.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.content.SharedPreferences;

/**
 * Used to check whether to show more soft dialog or not.
 */
public class ExitHelper {

    /**
     * @param isExitApp true to exit the app afterwards, false to run the default back handling
     */
    public static void checkMoreSoftPrompt(MainActivity activity, boolean isExitApp) {

        if (null == AppConfig.storeListUrl) {
            if (isExitApp) {
                activity.exitApp();
            } else {
                activity.callSuperOnBackPressed();
            }
            return;
        }

        SharedPreferences msPref = activity.getSharedPreferences("moresoft", 0);
        if (msPref.getBoolean("ms_dontshowagain", false)) {
            if (isExitApp) {
                activity.exitApp();
            } else {
                activity.callSuperOnBackPressed();
            }
            return;
        }
        SharedPreferences.Editor editor = msPref.edit();
        // Counted on every call that gets past the two early returns, whether or not the dialog
        // shows.
        long ms_launch_count = msPref.getLong("ms_launch_count", 0);
        ms_launch_count++;
        editor.putLong("ms_launch_count", ms_launch_count);

        Long ms_date_firstlaunch = msPref.getLong("ms_date_firstlaunch", 0);

        boolean wasResultPositive = false;

        // Worked example: on the third call with the first call stored 25 hours earlier, 3 >= 3
        // and 25 h is past the 86,400,000 ms day, so the dialog shows; on the fourth call within
        // the same day it does not.
        if ((ms_launch_count >= 3)
                && (System.currentTimeMillis() >= ms_date_firstlaunch
                + (1000 * 60 * 60 * 24))) {
            showMoreSoftDialog(activity, editor, isExitApp);
            wasResultPositive = true;
        }

        // Stored after the check, so the first call's time becomes the baseline for the one-day
        // rule.
        if (ms_date_firstlaunch == 0) {
            editor.putLong("ms_date_firstlaunch", System.currentTimeMillis());
        }

        // The dialog is already built but its buttons are not yet pressed; the No and Yes
        // listeners later commit through this same editor.
        editor.commit();

        // When the dialog showed, the exit or back step is left to its buttons.
        if (!wasResultPositive) {
            if (isExitApp) {
                activity.exitApp();
            } else {
                activity.callSuperOnBackPressed();
            }
        }
    }

    public static void showMoreSoftDialog(final MainActivity activity, final SharedPreferences.Editor editor, final boolean isExitApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.moresoft_label));
        builder.setMessage(activity.getString(R.string.askmoresoft));

        builder.setPositiveButton(activity.getString(R.string.yes), new MoreSoftYesListener(activity, editor));

        builder.setNeutralButton(activity.getString(R.string.later), new MoreSoftLaterListener(isExitApp, activity));

        builder.setNegativeButton(activity.getString(R.string.norate), new MoreSoftNoListener(editor, isExitApp, activity));

        builder.show();
    }
}
