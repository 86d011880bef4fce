package com.zenvetec.jetscan;

/**
 * Sends what 0 so the dialog is dismissed and the stream closed even after a crash.
 */
class ExtractErrorHandler implements Thread.UncaughtExceptionHandler {
    final ExtractThread thread;

    ExtractErrorHandler(ExtractThread thread) {
        super();
        this.thread = thread;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // call handler with msg.what = 0 anyway to dismiss dialog
        thread.task.progressHandler.sendEmptyMessage(0);
    }
}
