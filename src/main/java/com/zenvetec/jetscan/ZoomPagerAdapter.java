/*
 * Pager adapter that shows one zoomable full-size image per session page and tags each view with
 * its position as a string. instantiateItem records the pager container on first use, so
 * clearBitmaps can later find the views by tag and drop their bitmaps. destroyItem removes a page
 * view and clears its bitmap.
 */
package com.zenvetec.jetscan;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ZoomPagerAdapter
        extends PagerAdapter {

    final PageFragment host;

    ZoomPagerAdapter(PageFragment host) {
        this.host = host;
    }

    public void clearBitmaps() {
        if (host.pagesContainer == null) {
            return;
        }

        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Only page views still attached to the container are found; the others return null
            // and are skipped.
            ZoomImageView zoomImageView = (ZoomImageView) host.pagesContainer.findViewWithTag(Integer.toString(i));
            if (zoomImageView != null) {
                zoomImageView.setImageBitmap(null);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup view, int pos, Object object) {
        ZoomImageView zoomImageView = (ZoomImageView) object;

        view.removeView(zoomImageView);

        zoomImageView.setImageBitmap(null);

        System.gc();
        System.runFinalization();
        System.gc();
    }

    @Override
    public int getCount() {
        return AppSession.getInstance().countPages();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int pos) {
        ZoomImageView zoomImageView = new ZoomImageView(view.getContext());
        // Every page view reports rotations to the host fragment.
        zoomImageView.setRotateCallback(host);
        zoomImageView.setTag(Integer.toString(pos));
        ScanPage page = AppSession.getInstance().getPage(pos);
        synchronized (zoomImageView) {
            zoomImageView.setImageBitmap(page.getBitmap(true));
        }
        view.addView(zoomImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (host.pagesContainer == null) {
            host.pagesContainer = view;
        }
        return zoomImageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page views themselves serve as the keys returned by instantiateItem, so an identity
        // comparison is enough.
        return view == object;
    }
}
