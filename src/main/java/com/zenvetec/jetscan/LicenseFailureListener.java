package com.zenvetec.jetscan;

/**
 * License listener.
 * Notified when no valid license is available.
 */
public interface LicenseFailureListener {
  /**
   * Called on the thread that created the LicenseManager.
   */
  void onLicenseDenied();
}
