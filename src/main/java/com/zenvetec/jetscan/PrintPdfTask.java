package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * Printing the document before Android 4.4: writes it as PDF to dest, then hands it to the print
 * dialog as PrintPageTask does.
 */
final class PrintPdfTask extends PrintPageTask {

	PrintPdfTask(Activity context, Activity activity, String dest) {
		super(context, activity, dest);
	}

	@Override
	void process() {
		PDFUtils.saveDocAsPDF(AppSession.getInstance(), activity, dest);
	}
}
