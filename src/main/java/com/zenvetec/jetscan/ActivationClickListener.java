/*
 * Handles the OK button of the activation-code dialog. The typed text is lowercased, so letter
 * case never matters, and is checked by ActivationHelper.checkActivationCode. On a match it
 * cancels the dialog, saves the license, refreshes watermark settings and initializes device info
 * in that order, then shows the success dialog; otherwise it shows the wrong-code dialog.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

final class ActivationClickListener implements android.content.DialogInterface.OnClickListener {
    final EditText text;
    final Activity activity;

    ActivationClickListener(EditText text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        if (ActivationHelper.checkActivationCode(text.getText().toString().toLowerCase())) {
            dialog.cancel();
            new LicenseStore().saveLicense(activity);
            AppConfig.refreshWatermarkSettings(activity);
            DeviceInfo.initialize(activity);

            ActivationHelper.showActivationOkDialog(activity);
        } else {
            ActivationHelper.showWrongCodeDialog(activity);
        }
    }
}
