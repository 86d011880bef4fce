/*
 * Updates the signing screen when the pager selects a page: it sets the title to the one-based
 * page number and, if the session has that page, loads the page's overlay into its SignatureView,
 * then tells the activity that the page changed.
 */
package com.zenvetec.jetscan;

import android.support.v4.view.ViewPager;

class SignPageChangeListener implements ViewPager.OnPageChangeListener {
    final AddSignActivity activity;
    SignPageChangeListener(AddSignActivity activity) { this.activity = activity; }

    @Override
    public void onPageSelected(int position) {
        activity.setTitle(activity.getText(R.string.pagenum) + Integer.toString(position + 1));
        ScanPage scanPage = AppSession.getInstance().getPage(position);
        if (scanPage != null) {
            if(AddSignActivity.pager != null) {
                // The page's view is looked up by its index as a string tag, e.g. "2"; a view not
                // yet created gives null and is skipped.
                final String tag = Integer.toString(position);
                SignatureView sv = (SignatureView) AddSignActivity.pager.findViewWithTag(tag);
                if (sv != null) {
                    sv.setSignature(scanPage.getOverlay());
                }
            }
            activity.onPageChanged();
        }

    }
    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
