/*
 * Receives the ticks posted by BatchProgressTask. On the thread it was created on, it moves the
 * batch progress bar to lastProgress and tears the batch down once processedCount reaches
 * totalPages.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class BatchProgressHandler extends Handler {
	final ImageProcessor processor;
	final int totalPages;
	final Activity mainActivity;
	BatchProgressHandler(ImageProcessor processor, int totalPages, Activity mainActivity) {
		super();
		this.processor = processor;
		this.totalPages = totalPages;
		this.mainActivity = mainActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Completion is judged by the processed counter, not by the queue: with totalPages 5, the
		// teardown runs on the first message after the fifth page is counted.
		if (processor.processedCount >= totalPages) {
			try {
				if (processor.progressDialog != null) {
					processor.progressDialog.dismiss();
				}
			} catch (Throwable ignore) {
			}
			AppUtils.unlockOrientation(mainActivity);
			processor.timer.cancel();
			processor.progressDialog = null;
			processor.handler = null;
			// Setting cancelled makes any worker still looping exit at its next check.
			processor.cancelled = true;
			processor.notifyBatchState();
		}

		// After teardown progressDialog is null, so this update is skipped.
		try {
			if (processor.progressDialog != null) {
				processor.progressDialog.setProgress(processor.lastProgress);
			}
		} catch (Throwable ignore) {
		}
	}
}
