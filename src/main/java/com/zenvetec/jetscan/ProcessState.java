/*
 * Stages a processing run reports; PROCESSED and ERROR are the ones that close single-mode
 * progress.
 */
package com.zenvetec.jetscan;

public enum ProcessState {
	STATE_NO, STATE_CALCBOUNDS, STATE_CROP, STATE_IMGPROC, STATE_PROCESSED, STATE_ERROR,
}
