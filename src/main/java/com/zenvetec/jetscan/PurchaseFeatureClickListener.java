/*
 * Handles "yes" on the purchase prompt built by AppUtils.showUpgradeDialog. It makes the call that
 * matches the chosen feature id on whichever in-app helper is non-null, then dismisses the dialog
 * in every case.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

final class PurchaseFeatureClickListener implements DialogInterface.OnClickListener {
    final int feature;
    final ActivityHooks googleInApp;
    final Activity activity;
    final ToolCapabilities samsungInApp;
    PurchaseFeatureClickListener(int feature, ActivityHooks googleInApp,
                                        Activity activity, ToolCapabilities samsungInApp) {
        this.feature = feature;
        this.googleInApp = googleInApp;
        this.activity = activity;
        this.samsungInApp = samsungInApp;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In showUpgradeDialog only the helper that matches the payment type is non-null; a
        // feature id not listed here just dismisses the dialog.
        switch (feature) {
            case R.id.ocr_feature:
                if (googleInApp != null ) googleInApp.isLocked(activity);
                if (samsungInApp != null ) samsungInApp.isHidden(activity);
                break;
            case R.id.read_pdf_feature:
                if (googleInApp != null ) googleInApp.canRotate(activity);
                if (samsungInApp != null ) samsungInApp.isSupported(activity);
                break;
            case R.id.opt_out_ads_watermarks:
                if (googleInApp != null ) googleInApp.isBusy(activity);
                if (samsungInApp != null ) samsungInApp.isExperimental(activity);
                break;
        }
        dialog.dismiss();
    }
}
