package com.zenvetec.jetscan;

import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Thread that performs the license check.
 */
class LicenseCheckThread extends Thread {
  final LicenseManager manager;

  LicenseCheckThread(LicenseManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {

    String deviceId = Settings.Secure.getString(this.manager.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    // The callback is stored on the manager before the check starts, so a reply always finds it in
    // place.
    this.manager.licenseCallback = new LicenseCallback(this.manager);

    // Construct the LicenseChecker with a policy.
    this.manager.licenseChecker = new LicenseChecker(
      this.manager.activity,
      new ServerManagedPolicy(this.manager.activity,
        new AESObfuscator(LicenseManager.SALT, this.manager.activity.getPackageName(), deviceId)),
      "YOUR_BASE64_PUBLIC_KEY");
    // The reply arrives later through the callback; it does not arrive as a return value of this
    // call.
    this.manager.licenseChecker.checkAccess(this.manager.licenseCallback);

  }
}
