/*
 * OK button of the email settings dialog. It stores the address, body text and date option, closes
 * the dialog and, unless the dialog was opened for editing, starts sending.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class EmailSendClickListener implements View.OnClickListener {
	final EmailDialog owner;
	final EditText emailEdit;
	final EditText mailTextEdit;
	final CheckBox addDate;
	final Dialog dialog;
	final boolean resend;
	EmailSendClickListener(EmailDialog owner, EditText emailEdit,
			EditText mailTextEdit, CheckBox addDate, Dialog dialog, boolean resend) {
		this.owner = owner;
		this.emailEdit = emailEdit;
		this.mailTextEdit = mailTextEdit;
		this.addDate = addDate;
		this.dialog = dialog;
		this.resend = resend;
	}

	@Override
	public void onClick(View v) {
		String email = emailEdit.getText().toString();
		Preferences.setHomeMail(owner.activity, email);
		final String mailText = mailTextEdit.getText().toString();
		Preferences.setHomeMailText(owner.activity, mailText);
		Preferences.setHomeMailDate(owner.activity, addDate.isChecked());

		dialog.dismiss();
		// The preferences are written before sendPdf because EmailShareTask reads the address,
		// body and date option back from Preferences, not from these fields.
		if (!resend) {
			owner.sendPdf();
		}
	}
}
