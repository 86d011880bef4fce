/*
 * Handles a click on a settings preference by opening the OCR language uninstall dialog over the
 * settings activity, returning true so the click counts as handled.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

class UninstallOcrClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    UninstallOcrClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	OcrLanguages.showUninstallDialog(this.activity);
	return true;
    }
}
