/*
 * Closes the dialog when its "OK" button is pressed, with no other effect.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class OkDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
