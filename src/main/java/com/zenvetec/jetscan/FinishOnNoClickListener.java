/*
 * Handles the dialog's negative button. It finishes the activity when finishOnNo is set, always
 * turns off the try-use-pen preference, then dismisses the dialog.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnNoClickListener implements DialogInterface.OnClickListener {
    final boolean finishOnNo;
    final Activity activity;
    FinishOnNoClickListener(boolean finishOnNo, Activity activity) {
        this.finishOnNo = finishOnNo;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface iface, int which) {

        if (finishOnNo)
            activity.finish();
        Preferences.setTryUseSpen(activity, false);

        iface.dismiss();

    }

};
