/*
 * Closes the share list dialog and passes the tapped row index to ShareDialog.onTargetChosen;
 * ShareDialog supplies itself for both fields. Inside onClick, dialog is the parameter and
 * this.dialog the field.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class ShareClickListener
implements DialogInterface.OnClickListener
{
    final ShareDialog outerDialog;
    final ShareDialog dialog;
    
    ShareClickListener(ShareDialog outerDialog, ShareDialog dialog) {
	this.outerDialog = outerDialog;
	this.dialog = dialog;
    }
				
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	this.dialog.onTargetChosen(dialog, which);
    }
}
