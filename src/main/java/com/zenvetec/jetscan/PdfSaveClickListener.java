/*
 * Builds the target path from the PDF folder and the typed name after sanitizing it, closes the
 * dialog, and hands DocumentSaveTask an open stream to that file. When the file cannot be opened,
 * the reason goes into DeviceInfo.lastError and errorDetail and showError reports it.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Save button of the PDF file-name dialog: writes the document as PDF under the typed name into
 * the PDF folder.
 */
final class PdfSaveClickListener implements View.OnClickListener {

	final Activity activity;
	final Dialog dialog;

	PdfSaveClickListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String name = ((EditText) dialog.findViewById(R.id.fileName)).getText().toString();
		File file = new File(DeviceInfo.getPdfDir(activity) + "/" + AppUtils.sanitizeFileName(name) + ".pdf");
		// The dialog is closed before the stream is opened, so an open failure is reported after
		// the dialog is already gone.
		dialog.dismiss();
		try {
			new DocumentSaveTask(activity, null, new FileOutputStream(file), Uri.fromFile(file));
		} catch (FileNotFoundException e) {
			DeviceInfo.lastError = ErrorCode.ERROR_FILE;
			DeviceInfo.errorDetail = e.getMessage();
			DeviceInfo.showError(activity);
		}
	}
}
