/*
 * Sets the processor's state to STATE_ERROR when a ProcessThread dies from an uncaught exception;
 * it uses the stored thread, not the passed one.
 */
package com.zenvetec.jetscan;

class ProcessThreadExceptionHandler 	implements Thread.UncaughtExceptionHandler
 {
	final ProcessThread	thread;
	ProcessThreadExceptionHandler(ProcessThread thread) {
		this.thread = thread;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		this.thread.processor.setState(ProcessState.STATE_ERROR);	
	}

}
