/*
 * Renders the document to a PDF in a cache path named after the sanitized title, then offers it in
 * a share dialog. process stores the path, and postprocess uses it.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class PdfShareTask extends TaskWithProgress
{
	final AppSession document;
	final Activity activity;
	private String pdfPath;

	PdfShareTask(AppSession document, Activity activity, Activity exportingActivity)
	{
		super(activity);
		this.document = document;
		// The superclass receives the first activity; the PDF path, export and dialog use
		// exportingActivity. shareAsPdf passes the same activity for both.
		this.activity = exportingActivity;
	}

	@Override
	void process()
	{
		pdfPath = AppUtils.getPdfCachePath(activity, AppUtils.sanitizeFileName(document.title));
		PDFUtils.saveDocAsPDF(document, activity, pdfPath);
	}

	@Override
	void postprocess()
	{
		// Sends the PDF made in process, using the same label as for zip.
		new ShareDialog(pdfPath, "application/pdf", activity, activity.getString(R.string.sendzip), document.title);
	}
}
