/*
 * Dialog that releases the orientation lock taken by BatchOptionsDialog2 when it stops, so the
 * activity can rotate again once the options dialog closes.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

class BatchOptionsDialogFrame extends Dialog {
	final BatchOptionsDialog2 owner;
	final Activity activity;
	BatchOptionsDialogFrame(BatchOptionsDialog2 owner, Context context, Activity activity) {
		super(context);
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onStop() {
		AppUtils.unlockOrientation(activity);
		super.onStop();
	}

}
