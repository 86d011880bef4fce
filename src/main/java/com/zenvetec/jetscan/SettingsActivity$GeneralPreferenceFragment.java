/*
 * Builds the general settings page from its XML. When hosted by SettingsActivity, it removes
 * entries that do not fit the build's payment type, the device, the trial state or the license,
 * and attaches click listeners to the entries that remain. SettingsActivity.setupPreferences runs
 * the same checks for the single-pane list.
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
 * This fragment shows general preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_general);

        Activity activity = getActivity();

        // Every listener below is given the activity, so pruning and wiring are skipped entirely
        // under any other host.
        if ( (activity instanceof SettingsActivity) ) {
            PreferenceScreen pscr;
            Preference promopref = findPreference("promocode");
            if (promopref != null) {

                // The promo code entry stays only in promo-code payment builds whose license check
                // fails; otherwise it is removed.
                if ((AppConfig.paymentType == PaymentType.PROMOCODE_PAYMENT) && !(new LicenseStore().checkLicense(activity, 0))){

                    promopref.setOnPreferenceClickListener(new PromoCodeFragmentClickListener(this, activity));
                } else {
                    pscr = getPreferenceScreen();
                    if (pscr!=null) pscr.removePreference(promopref);

                }

            }

            // The Camera2 entry is kept only on Lollipop or later devices where
            // CameraActivity2.supportsCamera2 reports true.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                if (!CameraActivity2.supportsCamera2()) {
                    Preference pref = findPreference("usecamera2api");

                    pscr = getPreferenceScreen();
                    if (pscr != null) pscr.removePreference(pref);
                }
            } else {
                Preference pref = findPreference("usecamera2api");

                pscr = getPreferenceScreen();
                if (pscr != null) pscr.removePreference(pref);
            }


            // Unlike promocode, home_mail and default_name, this lookup and the next two are not
            // null-checked, so the XML must define these keys.
            Preference pref = findPreference("install_ocr");
            if (AppConfig.isTrialActive()) {
                pref.setOnPreferenceClickListener(new InstallOcrClickListener((SettingsActivity) activity));
            } else {
                pscr = getPreferenceScreen();
                if (pscr != null) pscr.removePreference(pref);

            }


            pref = findPreference("uninstall_ocr");
            // Uninstall is offered only while the trial is active and countInstalled reports at
            // least one language.
            if (AppConfig.isTrialActive() && (OcrLanguages.countInstalled(getActivity())!= 0)) {
                pref.setOnPreferenceClickListener(new UninstallOcrClickListener((SettingsActivity) activity));
            } else {
                pscr = getPreferenceScreen();
                if (pscr != null) pscr.removePreference(pref);
            }


            pref = findPreference("try_usespen");

            // The pen entry survives only when the app is licensed and the device reports pen
            // support.
            if (!AppConfig.isLicensed() || !SpenDrawTool.isSpenSupported(activity)) {
                pscr = getPreferenceScreen();
                if (pscr != null) pscr.removePreference(pref);
            }

            // home_mail may be absent from the XML; when present, its summary shows the stored
            // address and a click opens the listener's handling.
            pref = findPreference("home_mail");
            if (pref != null) {
                SettingsActivity.bindSummary(pref);
                pref.setOnPreferenceClickListener(new HomeMailClickListener((SettingsActivity) activity));
            }

            pref = findPreference("default_name");
            if (pref != null) SettingsActivity.bindSummary(pref);

        }

    }
}
