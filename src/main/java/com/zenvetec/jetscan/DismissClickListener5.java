/*
 * Cancel button of the email settings dialog: it closes the dialog without saving the fields to
 * preferences or sending anything.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;

class DismissClickListener5 implements View.OnClickListener {
	final EmailDialog owner;
	final Dialog dialog;
	DismissClickListener5(EmailDialog owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
