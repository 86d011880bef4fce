/*
 * On a preference click, opens a FileSelector in FOLDER_SAVE_DATA mode; the picked folder flows
 * through SaveDataFileListener to SaveDataTask, which saves it as the data directory, shows it in
 * this preference's summary and initializes DeviceInfo again.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.FileSelector.OnHandleFileListener;

class MdscanDirClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    MdscanDirClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	OnHandleFileListener listener = new SaveDataFileListener(this, pref);
		
	FileSelector fileSelector = new FileSelector(this.activity,
	    FileOperation.FOLDER_SAVE_DATA, listener, null);
	fileSelector.show();
	return true;
    }
}
