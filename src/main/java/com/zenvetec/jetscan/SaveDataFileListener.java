/*
 * Passes the folder picked in the data-save selector, with its owner flag, to a new SaveDataTask,
 * keeping the clicked preference so that task can update its summary.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

import com.galdatec.FileSelector.OnHandleFileListener;

class SaveDataFileListener implements OnHandleFileListener
{
    final MdscanDirClickListener outer;
    final Preference preference;
    SaveDataFileListener(MdscanDirClickListener outer, Preference pref) {
	this.outer = outer;
	this.preference = pref;
    }

    @Override
    public void handleFile(String fname, boolean owner) {
	new SaveDataTask(this, outer.activity, owner, fname);
    }
}
