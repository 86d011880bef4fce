/*
 * Receives the license result. When the activity is not finishing and the denial reason is 9, it
 * posts a LicenseDeniedRunnable to the manager's handler. allow and applicationError change
 * nothing.
 */
package com.zenvetec.jetscan;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Receives the result of the license server call.
 */
class LicenseCallback implements LicenseCheckerCallback {
  final LicenseManager manager;

  LicenseCallback(LicenseManager manager) {
    this.manager = manager;
  }

  @Override
  public void allow(int reason) {
    if (this.manager.activity.isFinishing()) {
      return;
    }
  }

  @Override
  public void dontAllow(int reason) {
    if (this.manager.activity.isFinishing()) {
      return;
    } else if (reason == 9) {
      this.manager.handler.post(new LicenseDeniedRunnable(this));
    }
  }

  @Override
  public void applicationError(int errorCode) {
  }
}
