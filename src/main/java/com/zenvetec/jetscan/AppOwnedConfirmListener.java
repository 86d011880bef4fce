/*
 * Handles the "yes" button of the app-owned prompt: runs the owner's onAppOwned with the stored
 * activity first, then cancels the dialog.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

class AppOwnedConfirmListener implements DialogInterface.OnClickListener {
    final AppOwnedAlert owner;
    final Activity activity;

    AppOwnedConfirmListener(final AppOwnedAlert owner,  final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        owner.onAppOwned(activity);
        dialog.cancel();
    }
}
