/*
 * Installed by PageLoaderThread. On any uncaught exception it posts an empty message with code -1
 * to the loader's handler, in place of the usual running count.
 */
package com.zenvetec.jetscan;

class LoaderErrorHandler implements Thread.UncaughtExceptionHandler {
	final private PageLoaderThread t;
	LoaderErrorHandler(PageLoaderThread t) {
		this.t = t;
	}

    @Override
    public void uncaughtException(Thread th, Throwable ex) {
    	t.h.sendEmptyMessage(-1);
    }
}
