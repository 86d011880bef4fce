/*
 * Routes clicks on the purchase popup menu: the full purchase item opens the buy page, and the ads
 * and watermarks, PDF and OCR feature items call isExperimental, isSupported and isHidden on the
 * ToolCapabilities target, each with the activity.
 */
package com.zenvetec.jetscan;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

class SamsungBuyMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;
    final ToolCapabilities target;

    SamsungBuyMenuListener(MainActivity activity, ToolCapabilities target) {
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
                target.isExperimental(activity);
                return true;
            case R.id.read_pdf_feature:
                target.isSupported(activity);
                return true;
            case R.id.ocr_feature:
                target.isHidden(activity);
                return true;
        }

        // Items not listed return false, so this listener does not consume those clicks.
        return false;
    }
}
