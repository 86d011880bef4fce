/*
 * Decline button of the store prompt: it sets ms_dontshowagain so ExitHelper skips the prompt on
 * later calls, dismisses the dialog, and carries on with the exit or back action chosen when the
 * prompt was built.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class MoreSoftNoListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;
    final boolean isExitApp;
    final MainActivity activity;

    MoreSoftNoListener(SharedPreferences.Editor editor, boolean isExitApp, MainActivity activity) {
        this.editor = editor;
        this.isExitApp = isExitApp;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        // All steps share one try, so an exception, for example from the commit, stops the
        // remaining steps and is dropped.
        try {

            if (editor != null) {
                editor.putBoolean("ms_dontshowagain", true);
                editor.commit();
            }
            dialog.dismiss();
            if (isExitApp) {
                activity.exitApp();
            } else {
                activity.callSuperOnBackPressed();
            }
        } catch (Exception e) {
        }
    }
}
