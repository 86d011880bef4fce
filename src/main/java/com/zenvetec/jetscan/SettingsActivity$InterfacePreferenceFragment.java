/*
 * Builds the interface settings page from its XML and binds the layout and theme entries so each
 * summary shows its stored value and follows later changes.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(11)
public class SettingsActivity$InterfacePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String KEY_UI_LAYOUT = "ui_layout";
        final String KEY_UI_THEME = "ui_theme";

        addPreferencesFromResource(R.xml.pref_interface);



        SettingsActivity.bindSummary(findPreference(KEY_UI_LAYOUT));
        SettingsActivity.bindSummary(findPreference(KEY_UI_THEME));
    }
}
