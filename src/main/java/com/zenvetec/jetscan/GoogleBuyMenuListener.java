/*
 * Routes clicks on the purchase popup menu: the full purchase item opens the buy page, the ads and
 * watermarks item calls isBusy on a field of the activity, and the PDF and OCR feature items call
 * canRotate and isLocked on the ActivityHooks target, each with the activity.
 */
package com.zenvetec.jetscan;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

class GoogleBuyMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;
    final ActivityHooks target;

    GoogleBuyMenuListener(MainActivity activity, ActivityHooks target) {
        this.activity = activity;
        this.target = target;
    }


    @Override
    public boolean onMenuItemClick(MenuItem aItem) {

        switch (aItem.getItemId()) {
            case R.id.purchase_full:
                activity.openBuyPage();
                return true;
            case R.id.opt_out_ads_watermarks:
                activity.googleBilling.isBusy(activity);
                return true;
            case R.id.read_pdf_feature:
                target.canRotate(activity);
                return true;
            case R.id.ocr_feature:
                target.isLocked(activity);
                return true;
        }

        // Items not listed return false, so this listener does not consume those clicks.
        return false;
    }
}
