/*
 * Cancel button of the batch progress dialog. It only raises the cancelled flag, so each worker
 * finishes its current page and stops at its next loop check.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CancelClickListener4 implements DialogInterface.OnClickListener {
	final ImageProcessor processor;
	CancelClickListener4(ImageProcessor processor) {
		this.processor = processor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		processor.cancelled = true;
	}
}
