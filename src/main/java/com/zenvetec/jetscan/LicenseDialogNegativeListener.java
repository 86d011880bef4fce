/*
 * Negative-button handler for a dialog shown over MainActivity: pressing it finishes the activity,
 * whichever button index arrives.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class LicenseDialogNegativeListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LicenseDialogNegativeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.finish();
    }
}
