/*
 * Handles a dialog being cancelled by finishing the given activity when finishOnNo is true;
 * otherwise cancelling leaves the activity running.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final boolean finishOnNo;
    final Activity activity;
    FinishOnCancelListener(boolean finishOnNo, Activity activity) {
        this.finishOnNo = finishOnNo;
        this.activity =     activity;
    }
    @Override
    public void onCancel(DialogInterface p1) {

        if (finishOnNo)
            activity.finish();
    }

}
