/*
 * Dialog for the batch import options that holds its BatchImporter and activity, and undoes the
 * screen orientation lock on that activity when the dialog stops.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

class BatchDialog2 extends Dialog {
    final Activity activity;
    final BatchImporter owner;

    BatchDialog2(BatchImporter owner, Context context, Activity activity) {
        super(context);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onStop() {
        // Release the orientation locked by BatchImporter
        AppUtils.unlockOrientation(activity);
        super.onStop();
    }
}
