package com.zenvetec.jetscan;

import android.content.DialogInterface;

/**
 * Buying opens the store page; the refusal dialog stays until the user leaves.
 */
class LicenseDialogPositiveListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LicenseDialogPositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.openBuyPage();
    }
}
