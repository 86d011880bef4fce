package com.zenvetec.jetscan;

import android.content.Intent;

/**
 * Forwards the intents from the menu to the owner's intent callback.
 */
class MenuIntentListener implements IntentListener {
  final ShareActionProvider owner;

  MenuIntentListener(ShareActionProvider owner) {
    this.owner = owner;
  }

  @Override
  public boolean handleResult(ShareHistory command, Intent intent) {
    // The command argument is ignored; every menu intent goes to the owner's callback when one is
    // set. Returning false lets the menu carry on with its own handling.
    if (owner.intentCallback != null) {
      owner.intentCallback.handleIntent(owner, intent);
    }
    return false;
  }
}
