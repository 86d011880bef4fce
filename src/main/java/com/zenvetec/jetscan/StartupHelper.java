package com.zenvetec.jetscan;

import android.app.Activity;

/**
 * The start screen's extra startup step, run once the layout is set and before the incoming
 * intent is handled. No file of the program says what more it does: the data folders
 * (DeviceInfo.initialize), the licence check, billing and the rate prompt are each started by
 * MainActivity itself, so nothing is left to do here.
 */
class StartupHelper {

    static void runStartup(Activity activity) {
    }
}
