package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Runs a license check when AppConfig.shareEnabled is set, and calls SiftsInterface.onFinished on
 * the UI thread only when the check refuses with reason 9.
 */
public class Sifts {
    private Activity parent;

    public interface SiftsInterface {
        void onFinished();
    }
    private SiftsInterface si = null;

    public Sifts(Activity _parent, SiftsInterface _si) {
        parent = _parent;
        si = _si;

        if (AppConfig.shareEnabled) {

            // Created on the constructing thread, so the callback's posts run there rather than on
            // the worker thread.
            mUIHandler = new Handler();

            // Try to use more data here. ANDROID_ID is a single point of attack.
            new Thread() {
                public void run() {
                    // Runs off the UI thread; the checker is built and started here, so mChecker
                    // stays null until this thread gets that far.
                    String deviceId = Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Library calls this when it's done.
                    mLicenseCheckerCallback = new SIFTCheckCallback();
                    // Construct the LicenseChecker with a policy.
                    mChecker = new LicenseChecker(
                            parent, new ServerManagedPolicy(parent,
                            new AESObfuscator(SALT, parent.getPackageName(), deviceId)),
                            BASE64_PUBLIC_KEY);
                    mChecker.checkAccess(mLicenseCheckerCallback);
                }
            }.start();

        }
    }



    /**
     * Safe to call before the worker thread has built the checker, or when licensing is off, since
     * mChecker is then null.
     */
    public void onDestroy() {
        if (mChecker != null) {
            mChecker.onDestroy();
        }
    }




    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[20];

    // Licensing public key of the application.
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private LicenseChecker mChecker = null;
    // A handler on the UI thread.
    private Handler mUIHandler;

    private LicenseCheckerCallback mLicenseCheckerCallback;


    private class SIFTCheckCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (parent.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

        }

        public void dontAllow(int reason) {
            if (parent.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Only reason 9 leads to onFinished; any other refusal, allow or applicationError does
            // nothing.
            if (reason == 9) {
                // Posted through mUIHandler so the listener runs on the thread that built this
                // object, not the checker's callback thread.
                mUIHandler.post(new Runnable() {
                    public void run() {
                        if (null != si) si.onFinished();
                    }});
            }
        }

        public void applicationError(int errorCode) {
        }
    }


}
