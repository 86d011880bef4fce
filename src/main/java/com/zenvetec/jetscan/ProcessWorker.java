/*
 * Batch worker thread. It repeatedly takes the next selected page, processes it with that page's
 * own preset and auto-crop flag, and increments processedCount. It stops when cancelled or, with
 * finishWhenEmpty, when no page remains.
 */
package com.zenvetec.jetscan;

class ProcessWorker extends Thread {
	Object lock = new Object();
	final ImageProcessor processor;
	final int maxSize, quality;

	ProcessWorker(ImageProcessor processor, int maxSize, int quality) {
		super();
		this.processor = processor;
		this.maxSize = maxSize;
		this.quality = quality;
	}

	@Override
	public void run() {
		setUncaughtExceptionHandler(new ProcessWorkerExceptionHandler(this));

		while (true) {
			if (processor.cancelled) {
				break;
			}

			ScanPage page = processor.takeNextPage();

			if (page != null) {
				// The page's auto-crop flag drives both withCrop and withCalcBounds.
				int processAs = page.getPreset();
				ProcessType ptype = ImageProcessor.typeFromIndex(processAs);
				boolean autoCrop = page.isAutoCrop();
				processor.processPage(page, maxSize, quality, ptype, autoCrop,
						autoCrop);

				// ----- Update State ----------
				synchronized (processor.stateLock) {
					// The page is counted even when processPage ended in STATE_ERROR, since
					// processPage catches its failures; BatchProgressHandler compares this count
					// with the total.
					processor.processedCount += 1;
				}
			} else {
				if (processor.finishWhenEmpty) {
					break;
				} else {
					try {
						// Without finishWhenEmpty the worker polls every 500 ms for new selected
						// pages, and an interrupt ends it.
						sleep(500);
						continue;
					} catch (InterruptedException e) {
					}
					break;
				}
			}
		}
	}
}
