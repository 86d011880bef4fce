/*
 * Single-mode timer task. Each time the state differs from the last reported one, it posts an
 * empty message to the processor's handler and records the new state.
 */
package com.zenvetec.jetscan;

import java.util.TimerTask;

class StateWatcherTask extends TimerTask {
	final ImageProcessor processor;

	StateWatcherTask(ImageProcessor processor) {
		super();
		this.processor = processor;
	}

	@Override
	public void run() {
		if (processor.lastState != processor.getState()) {
			processor.handler.sendEmptyMessage(0);
			processor.lastState = processor.state;
		}
	}
}
