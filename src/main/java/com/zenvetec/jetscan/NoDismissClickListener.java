/*
 * Closes the dialog when its "no" button is pressed, with no other effect.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class NoDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
