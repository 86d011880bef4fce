package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * Printing the document before Android 4.4: writes it as PDF to dest, then hands it to the print
 * dialog.
 */
final class PrintPdfTask extends TaskWithProgress {
	final Activity activity;
	final String dest;

	PrintPdfTask(Activity context, Activity activity, String dest) {
		super(context);
		this.activity = activity;
		this.dest = dest;
	}

	@Override
	void process() {
		PDFUtils.saveDocAsPDF(AppSession.getInstance(), activity, dest);
	}

	@Override
	void postprocess() {
		if (DeviceInfo.lastError != ErrorCode.ERROR_OK) {
			DeviceInfo.showError(activity);
		} else {
			PrintDialogActivity.print(activity, dest, AppSession.getInstance().getTitle());
		}
	}
}
