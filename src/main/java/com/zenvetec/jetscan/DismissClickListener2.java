/*
 * Closes the dialog it was given when its view is clicked, serving as the dialog's cancel button.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {

	final Dialog dialog;
	
	DismissClickListener2(Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
