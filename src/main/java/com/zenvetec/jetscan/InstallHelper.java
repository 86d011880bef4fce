/*
 * Reacts to an unsupported pen SDK by showing an upgrade dialog: its yes button opens the store
 * page, and its no button and cancel both finish the activity. handleUnsupportedSdk maps the
 * exception type to a message and returns whether the caller should treat the case as handled.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class InstallHelper {
    /**
     * Builds and shows the dialog at once. finishOnCancel feeds both the no-button and cancel
     * listeners, and useSamsungStore picks which store the yes button opens.
     */
    private static void showUpgradeDialog(Activity activity, String message, boolean finishOnCancel, boolean useSamsungStore) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        builder.setTitle("Upgrade Notification")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new OpenStoreClickListener(useSamsungStore, activity))
                .setNegativeButton(android.R.string.no, new FinishOnNoClickListener(finishOnCancel, activity))
                .setOnCancelListener(new FinishOnCancelListener(finishOnCancel, activity))
                .show();
    }

    public static boolean handleUnsupportedSdk(Activity activity, SsdkUnsupportedException exception, boolean useSamsungStore) {
        exception.printStackTrace();
        int errorType = exception.getType();
        boolean handled = false;
        // Types 0 and 1 show nothing and return false. Types 2 and 3 show a required-install or
        // required-update dialog and return true. Type 4 shows a recommended-update dialog but
        // returns false. Any other type returns true with no dialog.
        switch (errorType) {
            case 0:
            case 1:
                break;
            case 2:
                showUpgradeDialog(activity, "You need to install additional Spen software to use this application." +
                        "You will be taken to the installation screen." +
                        "Restart this application after the software has been installed.", true, useSamsungStore);
                handled = true;
                break;
            case 3:
                showUpgradeDialog(activity, "You need to update your Spen software to use this application. You will be taken to the installation screen. Restart this application after the software has been updated.", true, useSamsungStore);
                handled = true;
                break;
            case 4:
                showUpgradeDialog(activity, "We recommend that you update your Spen software before using this application. You will be taken to the installation screen. Restart this application after the software has been updated.", true, useSamsungStore);

                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }
}
