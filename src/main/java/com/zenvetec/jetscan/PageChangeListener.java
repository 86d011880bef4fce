/*
 * On each page selection, clears the undo backups of the page that was current, stores the new
 * zero-based index in AppSession, refreshes the fragment's menu and then either the two-pane page
 * list or the one-pane activity title.
 */
package com.zenvetec.jetscan;

import android.support.v4.view.ViewPager;

/**
 * register when page was selected
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final PageFragment fragment;

	PageChangeListener(PageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// delete backups for old page
		int oldPage = AppSession.getCurrentPage();

		ScanPage oldPageObject = AppSession.getInstance()
				.getPage(oldPage);

		// Backups must go before setCurrentPage, while getCurrentPage still names the page being
		// left.
		oldPageObject.deleteBackups();

		// set new page
        // zero-based index
        AppSession.setCurrentPage(position);

        // refresh menu
        fragment.refreshView();

        // refresh thumbnails
        if (fragment.twoPane) {
            PagesListActivity mainActivity = (PagesListActivity) fragment.getActivity();
            mainActivity.refreshPageList();
        } else {
        	PageActivity mainActivity = (PageActivity) fragment.getActivity();
        	mainActivity.refreshTitle();
        }

	}
}
