/*
 * Handles an exception that escapes a backup thread by clearing the task's log path and posting
 * message 2, which reports failure.
 */
package com.zenvetec.jetscan;

class BackupErrorHandler implements Thread.UncaughtExceptionHandler {
    final BackupThread thread;

    BackupErrorHandler(BackupThread thread) {
        super();
        this.thread = thread;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // error while backup
        thread.task.log = "";
        thread.task.progressHandler.sendEmptyMessage(2);
    }
}
