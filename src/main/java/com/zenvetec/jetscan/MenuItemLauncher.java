/*
 * Handles a click on a share menu item. ShareHistory for the owner's context and target picks the
 * intent for the item id, and the intent starts only when one is returned. The click always counts
 * as handled.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.view.MenuItem;

/**
 * Starts the intent that ShareHistory builds for the clicked menu item.
 */
class MenuItemLauncher implements MenuItem.OnMenuItemClickListener {
  final ShareActionProvider owner;

  MenuItemLauncher(ShareActionProvider owner) {
    this.owner = owner;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    Intent intent;
    if ((intent = ShareHistory.get(owner.context, owner.target).chooseActivity(item.getItemId())) != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      owner.context.startActivity(intent);
    }
    return true;
  }
}
