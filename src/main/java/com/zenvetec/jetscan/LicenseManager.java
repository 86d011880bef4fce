package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Handler;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Runs the Google Play license check.
 */
public class LicenseManager {

  // Placeholder salt for the license obfuscator.
  static final byte SALT[] = new byte[]{
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  Activity activity;
  Handler handler;
  LicenseCheckerCallback licenseCallback;
  LicenseChecker licenseChecker;
  LicenseFailureListener listener = null;

  /**
   * Constructor.
   * Starts the license check when AppConfig.shareEnabled is set.
   * When the application is not licensed, the given listener is notified.
   * On destruction, destroy() must be called.
   *
   * @param activity The main activity
   * @param listener The listener to notify when the license is denied (null for no notifications).
   */
  public LicenseManager(Activity activity, LicenseFailureListener listener) {

    // Stays null until the check thread builds it, so destroy() can run safely before that.
    this.licenseChecker = null;
    this.activity = activity;
    this.listener = listener;

    // No check runs and no handler is created when shareEnabled is off; the callbacks need the
    // handler, so they are only reached after this branch.
    if (AppConfig.shareEnabled) {
      // Created on the constructing thread, so posted results run on that thread rather than on
      // the check thread.
      handler = new Handler();
      new LicenseCheckThread(this).start();
    }

  }

  /**
   * Must be called when the activity goes away. It does nothing if the checker has not been built
   * yet.
   */
  public void destroy() {

    if (licenseChecker != null)
      licenseChecker.onDestroy();

  }
}
