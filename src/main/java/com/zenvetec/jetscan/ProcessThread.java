/*
 * Single-mode worker thread. It looks up the session's current page and runs
 * ImageProcessor.processPage on it with the given preset and the forced crop and bounds flags.
 */
package com.zenvetec.jetscan;

/**
 * Processes the current page once.
 */
class ProcessThread extends Thread {
	final ImageProcessor processor;
	final ProcessType type;

	final boolean forceCrop;
	final boolean forceBounds;

	final int maxSize, quality;

	ProcessThread(ImageProcessor processor, int maxSize, int quality,
			ProcessType type, boolean forceCrop, boolean forceBounds) {
		super();
		this.processor = processor;
		this.maxSize = maxSize;
		this.quality = quality;
		this.type = type;
		this.forceCrop = forceCrop;
		this.forceBounds = forceBounds;
	}

	@Override
	public void run() {
		// processPage catches its own failures, so this handler covers errors in the page lookup
		// and turns them into STATE_ERROR, which lets the watcher close the dialog.
		setUncaughtExceptionHandler(new ProcessThreadExceptionHandler(this));

		int currentPage = AppSession.getCurrentPage();
		ScanPage page = AppSession.getInstance().getPage(currentPage);
		processor.processPage(page, maxSize, quality, type, forceCrop,
				forceBounds);
	}
}
