package com.zenvetec.jetscan;

/**
 * Processes the current page once. Its maxWidth and maxHeight parameters swap the values
 * ImageProcessor passes in.
 */
class ProcessThread extends Thread {
	final ImageProcessor processor;
	final ProcessType type;

	final boolean forceCrop;
	final boolean forceBounds;

	final int maxWidth, maxHeight;

	ProcessThread(ImageProcessor processor, int maxWidth, int maxHeight,
			ProcessType type, boolean forceCrop, boolean forceBounds) {
		super();
		this.processor = processor;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.type = type;
		this.forceCrop = forceCrop;
		this.forceBounds = forceBounds;
	}

	@Override
	public void run() {
		// Marks the processor as failed if the thread dies outside processPage's own catch.
		setUncaughtExceptionHandler(new ProcessThreadExceptionHandler(this));

		int currentPage = AppSession.getCurrentPage();
		ScanPage page = AppSession.getInstance().getPage(currentPage);
		processor.processPage(page, maxWidth, maxHeight, type, forceCrop,
				forceBounds);
	}
}
