/*
 * Handles a settings preference click by showing ActivationHelper's activation dialog over the
 * settings activity, with null as the second argument, and returns true.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

class PromoCodeClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    PromoCodeClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	ActivationHelper.showActivationDialog(this.activity, null);
	return true;
    }
}
