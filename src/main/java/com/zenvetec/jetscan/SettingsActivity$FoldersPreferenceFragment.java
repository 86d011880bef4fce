/*
 * Builds the folders settings page and decides which folder entries stay on it. Folders count as
 * enabled below API 19, or otherwise when the stored export-folders toggle is on. Enabled PDF and
 * page folder entries get summaries bound to their stored values, and the scan directory entry is
 * bound in every case. Click listeners are attached only when the hosting activity is a
 * SettingsActivity, because each listener is given that activity.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * This fragment shows folder preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$FoldersPreferenceFragment extends PreferenceFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_folders);

        // Below API 19 the export-folders toggle is taken off the screen, and the check that
        // follows then treats folders as always enabled.
        if (Build.VERSION.SDK_INT < 19) {
            Preference pref = findPreference("use_export_folders");
            getPreferenceScreen().removePreference(pref);
        }

        // Example: on API 18 this is true whatever is stored; on API 21 it is true only if the
        // toggle is on.
        boolean isEnabled = ((Build.VERSION.SDK_INT < 19)|| Preferences.getUseExportFolders(getActivity()));
        PreferenceScreen pscr;
        Preference pref;

        pscr = getPreferenceScreen();
        pref = findPreference("pdfsdir");
        if (isEnabled) {
            SettingsActivity.bindSummary(pref);
        } else {
            pscr.removePreference(pref);
        }

        pref = findPreference("pagesdir");
        SettingsActivity.bindSummary(pref);
        if (isEnabled) {
            SettingsActivity.bindSummary(pref);
        } else {
            pscr.removePreference(pref);
        }

        Preference mdfChild = findPreference("mdscandir");
        SettingsActivity.bindSummary(mdfChild);


        Activity activity = getActivity();
        // Under any other host the entries keep their summaries but respond to no clicks.
        if ( (activity instanceof SettingsActivity) ) {
            if (isEnabled) {
                pref = findPreference("pdfsdir");
                pref.setOnPreferenceClickListener(new PdfsDirClickListener((SettingsActivity) activity));
                pref = findPreference("pagesdir");
                pref.setOnPreferenceClickListener(new PagesDirClickListener((SettingsActivity) activity));
            }

            pref = findPreference("mdscandir");
            pref.setOnPreferenceClickListener(new MdscanDirClickListener((SettingsActivity) activity));
        }
    }
}
