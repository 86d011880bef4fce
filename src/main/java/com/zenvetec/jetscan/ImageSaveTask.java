/*
 * Once the AppOwnedAlert base calls onAppOwned, saves the chosen folder as the pages directory and
 * shows it as the summary of the preference that started the pick.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class ImageSaveTask extends AppOwnedAlert
{
    final ImageFileListener outer;
    final String fname;

    ImageSaveTask(ImageFileListener outer, Activity activity, boolean owner, String fname) {
	super(activity, owner);
	this.outer = outer;
	this.fname = fname;
    }

    @Override
    void onAppOwned(Activity activity) {
	Preferences.setPagesDir(outer.outer.activity, fname);
	outer.preference.setSummary(fname);
    }
}
