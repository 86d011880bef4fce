/*
 * Opens the support mail chooser when the address in the about dialog is tapped.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.view.View;

final class SupportEmailClickListener implements View.OnClickListener {
    final Activity activity;
    SupportEmailClickListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        AppUtils.sendSupportEmail(activity);
    }
}
