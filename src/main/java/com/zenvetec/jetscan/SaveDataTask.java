/*
 * Once the AppOwnedAlert base calls onAppOwned, saves the chosen folder as the data directory,
 * shows it as the preference summary, and only then initializes DeviceInfo again with the settings
 * activity.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class SaveDataTask extends AppOwnedAlert
{
    final SaveDataFileListener outer;
    final String fname;

    SaveDataTask(SaveDataFileListener outer, Activity activity, boolean owner, String fname) {
	super(activity, owner);
	this.outer = outer;
	this.fname = fname;
    }

    @Override
    void onAppOwned(Activity activity) {
	Preferences.setMdScanDir(outer.outer.activity, fname);
	outer.preference.setSummary(fname);
	DeviceInfo.initialize(outer.outer.activity);
    }
}
