/*
 * Handles the dialog's yes button by opening the pen SDK's product page in one of two store apps,
 * chosen by useSamsungStore.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenStoreClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final boolean useSamsungStore;
    OpenStoreClickListener(boolean useSamsungStore, Activity activity) {
        this.useSamsungStore = useSamsungStore;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface iface, int which) {

        Uri link = null;
        try {

            if (useSamsungStore)
                link = Uri
                        .parse("samsungapps://ProductDetail/com.samsung.android.sdk.spen30");
            else
                link = Uri
                        .parse("market://details?id=com.samsung.android.sdk.spen30");

            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // NEW_TASK together with CLEAR_TASK launches the store in a fresh task and clears
            // whatever that task held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            activity.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(activity.getResources().getDrawable(
                    android.R.drawable.ic_dialog_alert));
            builder.setTitle("Cannot install Spen SDK!").setMessage(
                    e.getLocalizedMessage());
            builder.show();
        }
        // Both paths dismiss the dialog and finish the activity.
        iface.dismiss();
        activity.finish();
    }
};
