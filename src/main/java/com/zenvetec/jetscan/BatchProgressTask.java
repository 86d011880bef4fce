/*
 * Timer task that checks the batch on every tick. It posts an empty message to the processor's
 * handler when the selection is empty or when the processed count has moved since the last tick.
 */
package com.zenvetec.jetscan;

import java.util.TimerTask;

import android.os.Handler;

class BatchProgressTask  extends TimerTask {
	final ImageProcessor processor;
	BatchProgressTask(ImageProcessor processor) {
		super();
		this.processor = processor;
	}
	
	@Override
	public void run() {
		// Read once into a local because the handler thread may set processor.handler to null
		// between the checks.
		final Handler handler = processor.handler;
		if (processor.remainingPages() == 0 && handler != null) {
			handler.sendEmptyMessage(0);
		}

		boolean mtch = false;
		// The compare and the copy happen under stateLock, so a worker's increment cannot fall
		// between them.
		synchronized (processor.stateLock) {
			if (processor.lastProgress != processor.processedCount) {
				mtch = true;
				processor.lastProgress = processor.processedCount;
			}
		}

		if (mtch && handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
