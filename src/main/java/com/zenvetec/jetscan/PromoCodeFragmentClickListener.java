/*
 * Handles a preference click from the general preference fragment by showing ActivationHelper's
 * activation dialog over the activity given at construction, with null as the second argument, and
 * returns true so the click counts as handled.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.preference.Preference;

class PromoCodeFragmentClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity$GeneralPreferenceFragment fragment;
    final Activity activity;
    
    PromoCodeFragmentClickListener(SettingsActivity$GeneralPreferenceFragment fragment, Activity activity) {
	this.fragment = fragment;
	this.activity = activity;
    }
					
    @Override
    public boolean onPreferenceClick(Preference pref)    
    {
	ActivationHelper.showActivationDialog(this.activity, null);
	return true;
    }
}
