/*
 * Runs on the manager's handler and tells the listener, when one was given, that the license was
 * denied.
 */
package com.zenvetec.jetscan;

class LicenseDeniedRunnable implements Runnable {
  final LicenseCallback callback;

  LicenseDeniedRunnable(LicenseCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (this.callback.manager.listener != null)
      this.callback.manager.listener.onLicenseDenied();
  }
}
