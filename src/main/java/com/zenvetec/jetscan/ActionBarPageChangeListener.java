/*
 * Keeps the action bar's selected navigation item in step with the pager: each page the user
 * swipes to selects the navigation item at the same index.
 */
package com.zenvetec.jetscan;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

class ActionBarPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    ActionBarPageChangeListener(ViewAsTextActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    final ViewAsTextActivity activity;
    final  ActionBar actionBar;

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
