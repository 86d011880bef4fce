/*
 * Forwards split-toolbar item clicks to handleMenuItem, so about, help and provider items share
 * one dispatch path.
 */
package com.zenvetec.jetscan;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
    final BaseToolbarActivity activity;

    ToolbarMenuClickListener(BaseToolbarActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.handleMenuItem(item);
    }
}
