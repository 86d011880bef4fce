package com.zenvetec.jetscan;

import android.preference.Preference;

class HomeMailClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    HomeMailClickListener(SettingsActivity activity) {
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	// A new EmailDialog is built on each click and is not kept here.
	new EmailDialog(this.activity, AppSession.getInstance(), true);
	return true;
    }
}
