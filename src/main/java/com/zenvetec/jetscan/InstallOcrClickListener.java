/*
 * Handles a click on a settings preference by opening the OCR language install dialog over the
 * settings activity, returning true so the click counts as handled.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

class InstallOcrClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    InstallOcrClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	OcrLanguages.showInstallDialog(this.activity);
	return true;
    }
}
