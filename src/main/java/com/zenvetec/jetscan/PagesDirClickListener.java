/*
 * On a preference click, opens a FileSelector in FOLDER_SAVE_IMG mode; the picked folder flows
 * through ImageFileListener to ImageSaveTask, which saves it as the pages directory and shows it
 * in this preference's summary.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.FileSelector.OnHandleFileListener;

class PagesDirClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    PagesDirClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	OnHandleFileListener listener = new ImageFileListener(this, pref);
		
	FileSelector fileSelector = new FileSelector(this.activity,
	    FileOperation.FOLDER_SAVE_IMG, listener, null);
	fileSelector.show();
	return true;
    }
}
