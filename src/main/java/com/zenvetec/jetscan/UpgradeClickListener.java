/*
 * Handles the upgrade prompt's button by opening AppConfig.storeUrl and then closing the dialog.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the full version from the upgrade prompt.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    UpgradeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An ACTION_VIEW intent for the store address lets the system pick an app that can open
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.storeUrl));
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
