/*
 * Emails the current document as a PDF to a stored home address. It first asks for the address,
 * body text and date option when no address is stored or when editing is requested. The settings
 * dialog writes its fields back to Preferences through EmailSendClickListener. Sending goes
 * through EmailShareTask, which reads those preferences again.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

public class EmailDialog {

	AppSession document = null;
	Activity activity;

	public EmailDialog(Activity mainActivity, AppSession document, boolean edit) {
		activity = mainActivity;
		this.document = document;

		// With a stored address and no edit request, the dialog is skipped and the PDF is sent at
		// once.
		if (Preferences.getHomeMail(mainActivity).length() != 0 && !edit) {
			sendPdf();
		} else {
			// The edit flag becomes resend, so OK in edit mode saves the settings without sending.
			showEmailDialog(activity, edit);
		}
	}

	final void sendPdf() {
		new EmailShareTask(this, activity);
	}

	private void showEmailDialog(Activity mainActivity, boolean resend) {
		final Dialog dialog = new Dialog(activity);

		Rect displayRectangle = new Rect();
		Window window = mainActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sethomemail,
				null);
		// The minimum width is three quarters of the shorter visible side; for example, a 1080 by
		// 1920 frame gives 810 pixels.
		layout.setMinimumWidth(Math.min(displayRectangle.width(),
				displayRectangle.height()) * 3 / 4);
		dialog.setContentView(layout);

		dialog.setTitle(activity.getString(R.string.quickmail));
		EditText emailEdit = (EditText) dialog.findViewById(R.id.email);
		String email = Preferences.getHomeMail(mainActivity);
		// Stored values are copied into the fields only when non-empty; otherwise the layout's own
		// text stays.
		if (email.length() != 0) {
			emailEdit.setText(email);
		}

		EditText mailTextEdit = (EditText) dialog.findViewById(R.id.body_text);
		String body = Preferences.getHomeMailText(mainActivity);
		if (body.length() != 0) {
			mailTextEdit.setText(body);
		}

		CheckBox addDate = (CheckBox) dialog.findViewById(R.id.add_date);
		boolean date = Preferences.getHomeMailDate(mainActivity);
		addDate.setChecked(date);

		View dialogButton = dialog.findViewById(R.id.cancel);
		dialogButton.setOnClickListener(new DismissClickListener5(this, dialog));

		dialogButton = dialog.findViewById(R.id.ok);
		dialogButton.setOnClickListener(new EmailSendClickListener(this, emailEdit,
				mailTextEdit, addDate, dialog, resend));

		dialog.show();
	}
}
