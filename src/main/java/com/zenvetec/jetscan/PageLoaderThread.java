/*
 * Runs OCR on one page of the shared AppSession on a background thread. It adds the returned
 * counts to the fragment's totals and reports the running count through the handler. If run
 * throws, LoaderErrorHandler sends -1 instead.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

class PageLoaderThread extends Thread {
	final private PagesListFragment f;
	private int i;
	Handler h;

	PageLoaderThread(PagesListFragment f, int i, Handler h) {
		this.f = f;
		this.i = i;
		this.h = h;
	}
	
	public void run () {
		setUncaughtExceptionHandler(new LoaderErrorHandler(this));
		AppSession d = AppSession.getInstance();
		ScanPage p = d.getPage(i);
		
		// Index 0 of the result is added to processedPages and index 1 to processingProgress; a
		// null result adds nothing.
		int[] prestats = p.runOcr(f.getActivity());
		if (prestats != null) {
			f.processedPages+= prestats[0];
			f.processingProgress += prestats[1];
		}

		// counts every finished page; the handler receives the running total
		f.failedPages++;
		h.sendEmptyMessage(f.failedPages);
	}
}
