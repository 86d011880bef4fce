/*
 * Supplies one PageTextFragment for each page in the shared AppSession, reading the count live.
 * Each title is the pagenum string plus the one-based page number, so position 0 gets a title
 * ending in "1".
 */
package com.zenvetec.jetscan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagesPagerAdapter extends FragmentPagerAdapter {
    public PagesPagerAdapter(ViewAsTextActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }
    final ViewAsTextActivity activity;
    @Override
    public Fragment getItem(int position) {
        return PageTextFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return AppSession.getInstance().countPages();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getText(R.string.pagenum) + Integer.toString(position + 1);
    }
}
