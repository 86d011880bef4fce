/*
 * Later button of the store prompt: it saves nothing in the preferences, so the prompt can return
 * on a later call, and carries on with the exit or back action chosen when the prompt was built.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class MoreSoftLaterListener implements DialogInterface.OnClickListener {
    final boolean isExitApp;
    final MainActivity activity;

    MoreSoftLaterListener(boolean isExitApp, MainActivity activity) {
        this.isExitApp = isExitApp;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        if (isExitApp) {
            activity.exitApp();
        } else {
            activity.callSuperOnBackPressed();
        }
    }
}
