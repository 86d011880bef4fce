package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls onAppOwned without asking when alert is false; otherwise asks first and calls it only on
 * "yes".
 */
abstract class AppOwnedAlert
{
    /**
     * onAppOwned is posted to the main thread, so it runs after the subclass has set its fields.
     */
    public AppOwnedAlert(final Activity activity, boolean alert)
    {
        if (!alert)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onAppOwned(activity);
                }
            });
        else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            String alertMsg = activity.getString(R.string.appownedalert);
            String yes = activity.getString(R.string.yes);
            String no = activity.getString(R.string.no);
            builder1.setMessage(alertMsg)
                .setCancelable(false)
                .setPositiveButton(yes, new AppOwnedConfirmListener(this, activity))
                .setNegativeButton(no, new AppOwnedCancelListener(this));
            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

    abstract void onAppOwned(Activity activity);
}
