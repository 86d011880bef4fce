/*
 * Builds the output settings page and removes the add-text-to-PDF option unless the OCR trial is
 * active, at least one OCR language is installed and the locale uses Latin script.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * This fragment shows output preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$OutputPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String KEY_ADD_TEXT_TO_PDF = "add_text_to_pdf";

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_output);

        Preference pref;
        pref = findPreference(KEY_ADD_TEXT_TO_PDF);
        // getInstalledNames is checked for null before its length is read, so a null or an empty
        // result both remove the entry; SettingsActivity.setupPreferences uses the same condition.
        if ((pref!=null) && (!AppConfig.isTrialActive() || (OcrLanguages.getInstalledNames()==null) || (OcrLanguages.getInstalledNames().length==0 || !AppUtils.isLatinScriptLocale()))) {

            PreferenceScreen pscr = getPreferenceScreen();
            if (pscr != null) pscr.removePreference(pref);
        }

    }
}
