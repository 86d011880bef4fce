package com.zenvetec.jetscan;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Hands the split toolbar's items to the activity's own menu handling.
 */
class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final BaseActivity activity;

    ToolbarMenuListener(BaseActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }
}
