/*
 * Handles the watcher's messages in single mode. Every message forwards the current state to the
 * listener. A PROCESSED or ERROR state also closes the progress dialog, clears the handler and
 * stops the timer.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class ProcessHandler extends Handler {
	final ImageProcessor processor;

	ProcessHandler(ImageProcessor processor) {
		super();
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		if (processor.getState() == ProcessState.STATE_PROCESSED
				|| processor.getState() == ProcessState.STATE_ERROR) {
			try {
				processor.progressDialog.dismiss();
			} catch (Throwable ignore) {
			}
			processor.progressDialog = null;
			processor.handler = null;
			processor.timer.cancel();
		}
		processor.notifySingleState();
	}
}
