/*
 * Closes the purchase prompt on "no" without starting any purchase.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class PurchaseCancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
