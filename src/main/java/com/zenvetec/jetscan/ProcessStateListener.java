/*
 * Callbacks an attached activity receives; ImageProcessor routes each state to one or the other by
 * batch mode.
 */
package com.zenvetec.jetscan;

public interface ProcessStateListener {
	void onSingleStateChanged(ProcessState state);
	void onBatchStateChanged(ProcessState state);
}
