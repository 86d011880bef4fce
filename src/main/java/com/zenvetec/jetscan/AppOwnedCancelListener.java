/*
 * Handles the "no" button of the app-owned prompt by cancelling the dialog; the owner is kept but
 * its onAppOwned is never called here.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class AppOwnedCancelListener implements DialogInterface.OnClickListener {
    final AppOwnedAlert owner;

    AppOwnedCancelListener(AppOwnedAlert owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
