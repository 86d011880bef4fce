/*
 * Hosts the batch options layout and releases, once it stops, the orientation lock that
 * BatchOptionsDialog takes.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

// releases the orientation lock when the dialog stops
class BatchDialog extends Dialog {
    final BatchOptionsDialog owner;
    final Activity activity;

    BatchDialog(BatchOptionsDialog owner, Context context, Activity activity) {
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
