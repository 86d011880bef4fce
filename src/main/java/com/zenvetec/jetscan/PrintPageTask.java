package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * Printing a page before Android 4.4: writes the current page as PDF to dest, then hands it to
 * the print dialog.
 */
class PrintPageTask extends TaskWithProgress {
	final Activity activity;
	final String dest;

	PrintPageTask(Activity context, Activity activity, String dest) {
		super(context);
		this.activity = activity;
		this.dest = dest;
	}

	@Override
	void process() {
		PDFUtils.saveCurPageAsPDF(activity, dest);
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
