/*
 * Renders the owner's document to a PDF in the cache, then opens a mail composer addressed to the
 * stored home address with that file attached. process writes pdfPath and postprocess reads it, so
 * postprocess must follow process.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.text.DateFormat;

class EmailShareTask extends TaskWithProgress {
	private String pdfPath;

	final EmailDialog owner;

	EmailShareTask(EmailDialog owner, Activity main) {
		super(main);
		this.owner = owner;
	}

	@Override
	void process() {
		pdfPath = AppUtils.getPdfCachePath(owner.activity,
				owner.document.getSafeTitle());
		PDFUtils.saveDocAsPDF(owner.document, owner.activity, pdfPath);
	}

	@Override
	void postprocess() {
		// ACTION_SENDTO with a mailto URI whose scheme-specific part is the stored address.
		Uri uri = Uri.fromParts("mailto",
				Preferences.getHomeMail(owner.activity), null);

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

		String date1 = "";
		// With the date option on, the subject becomes the title followed by the document
		// timestamp in parentheses, formatted with the default locale's date format, e.g. Title
		// (formatted date).
		String subject = owner.document.getTitle();
		if (Preferences.getHomeMailDate(owner.activity)) {
			long timestamp = owner.document.getTimestamp();
			date1 = DateFormat.getDateInstance().format(timestamp);
			date1 = " (" + date1 + ")";
			subject += date1;
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String mailText = Preferences.getHomeMailText(owner.activity);
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
				pdfPath)));
		owner.activity.startActivity(emailIntent);
	}
}
