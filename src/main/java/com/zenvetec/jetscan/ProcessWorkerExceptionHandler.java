/*
 * Sets the processor's state to STATE_ERROR when a ProcessWorker dies from an uncaught exception;
 * the page is not counted as processed.
 */
package com.zenvetec.jetscan;

class ProcessWorkerExceptionHandler implements Thread.UncaughtExceptionHandler {
	final ProcessWorker worker;
	ProcessWorkerExceptionHandler(ProcessWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		worker.processor.setState(ProcessState.STATE_ERROR);
	}

}
