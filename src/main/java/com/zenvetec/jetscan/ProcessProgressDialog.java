/*
 * Batch progress dialog that clears the processor's reference when it stops, so
 * BatchProgressHandler's null checks skip a closed dialog.
 */
package com.zenvetec.jetscan;

import android.app.ProgressDialog;
import android.content.Context;

class ProcessProgressDialog extends ProgressDialog {
	final ImageProcessor processor;
	ProcessProgressDialog(ImageProcessor processor, Context context) {
		super(context);
		this.processor = processor;
	}

	@Override
	public void onStop() {
		processor.progressDialog = null;
		super.onStop();
	}
}
