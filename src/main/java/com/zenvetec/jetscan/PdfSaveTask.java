/*
 * Once the AppOwnedAlert base calls onAppOwned, saves the chosen folder as the PDF directory and
 * shows it as the summary of the preference that started the pick.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class PdfSaveTask extends AppOwnedAlert
{
    final PdfFileListener outer;
    final String fname;

    PdfSaveTask(PdfFileListener outer, Activity activity, boolean owner, String fname) {
	super(activity, owner);
	this.outer = outer;
	this.fname = fname;
    }

    @Override
    void onAppOwned(Activity activity) {
	Preferences.setPdfsDir(outer.outer.activity, fname);
	outer.preference.setSummary(fname);
    }
}
