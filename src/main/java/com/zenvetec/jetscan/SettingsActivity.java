/*
 * Hosts the app settings. On extra-large screens with API 11 or later, onBuildHeaders loads
 * category headers and the four fragment classes accepted by isValidFragment each build one page.
 * On other devices onPostCreate calls setupPreferences, which stacks the same four XML files into
 * one list with the same pruning. launch stores the current theme in a static field and starts
 * this activity for a result; the caller's handleActivityResult then compares themes and restarts
 * the caller when the theme changed. onCreate creates a Google or Samsung in-app helper according
 * to the payment type, getValue exposes it, and onDestroy releases it.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.List;
import java.util.Map;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends PreferenceActivity implements ValueProvider {

	/**
	 * Theme captured by launch and compared by handleActivityResult. It is static, so every caller
	 * shares it, and it holds -1 until launch first runs.
	 */
	private static int savedLayoutMode = -1;
	
	/**
	 * Each helper is created in onCreate only for its own payment type and stays null otherwise.
	 */
	ActivityHooks googleHelper = null;
	ToolCapabilities samsungHelper = null;


	/**
	 * A single listener instance is shared by every bound preference on every page.
	 */
	private static Preference.OnPreferenceChangeListener summaryListener = new PreferenceSummaryListener();

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeScreen(Context context) {
		// Masks out the size bits of screenLayout; only the extra-large size class passes the
		// comparison.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public Object getValue() {
		// Returns the helper for the build's payment type, which is still null before onCreate has
		// run.
		if (AppConfig.paymentType == PaymentType.GOOGLE_INAPP) return googleHelper;
		if (AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) return samsungHelper;
		return null;
	}

	public static void launch(Activity activity) {
		// The theme is read before the activity starts so the later comparison can detect a change
		// the user made in settings.
		savedLayoutMode = Preferences.getUiTheme(activity);
		Intent splintent = new Intent(activity, SettingsActivity.class);
		// If a SettingsActivity is already in the task, the activities above it are cleared
		// instead of a second copy being stacked.
		splintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The result comes back under DeviceInfo.requestSettings, which handleActivityResult() matches
		// on.
		activity.startActivityForResult(splintent, DeviceInfo.requestSettings);
	}

	/**
	 * Returns true whenever the request code is requestSettings, whether or not the theme changed, so
	 * the caller can stop looking at other codes.
	 */
	static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		boolean handled;
		handled = false;

		if (requestCode==DeviceInfo.requestSettings) {

			handled = true;

			// Example: launch saved theme 1 and the user picked 2, so colors are reapplied and the
			// caller restarts; if it is still 1, nothing further happens.
			if (savedLayoutMode!=Preferences.getUiTheme(activity)){
				DeviceInfo.applyThemeColor(activity);
				restartActivity(activity);
			}
		}

		return handled;
	}

	/**
	 * Restarts the caller with its own intent, so it comes back with the same extras. Clearing the
	 * transitions before finish and before start, together with NO_ANIMATION, hides the close and
	 * open animations so the swap looks like an in-place refresh.
	 */
	public static void restartActivity(Activity activity) {
		Intent intent = activity.getIntent();

		activity.overridePendingTransition(0,0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();

		activity.overridePendingTransition(0, 0);
		activity.startActivity(intent);
	}

	/**
	 * The preference must not be null, and its value is read with getString, which throws
	 * ClassCastException for a key stored as another type. A key not yet stored passes the empty
	 * string to the listener.
	 */
	static void bindSummary(Preference preference){
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(summaryListener);

		// Trigger the listener immediately with the preference's
		// current value.
		summaryListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(), ""));


	}


	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if the device doesn't have newer APIs like {@link android.preference.PreferenceFragment},
	 * or the device doesn't have an extra-large screen. In these cases, a single-pane
	 * "simplified" settings UI should be shown.
	 */
	private static boolean isSinglePane(Context context) {
		// Single pane below Honeycomb, or on any screen smaller than extra-large.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ||
				!isXLargeScreen(context));
	}

	/**
	 * This method stops fragment injection in malicious applications.
	 * Make sure to deny any unknown fragments here.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {

		// PreferenceActivity refuses to open a fragment rejected here, so any new page fragment
		// named in the headers XML must be added to this list.
		if (SettingsActivity$GeneralPreferenceFragment.class.getName().equals(fragmentName)
            || SettingsActivity$InterfacePreferenceFragment.class.getName().equals(fragmentName)
            || SettingsActivity$FoldersPreferenceFragment.class.getName().equals(fragmentName)
            || SettingsActivity$OutputPreferenceFragment.class.getName().equals(fragmentName)) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TargetApi(11)
	public void onBuildHeaders(List<Header> target) {
		// In single-pane mode no headers load, and setupPreferences fills the screen instead.
		if (!isSinglePane(this)) {
			loadHeadersFromResource(R.xml.cust_pref_headers, target);
		}
	}

	@Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestHome results go only to the Google helper; in builds without that helper they are
		// dropped rather than passed to the base class.
		if ((requestCode == DeviceInfo.requestHome)){
			if (googleHelper != null) googleHelper.onActivityResult(this, requestCode, resultCode, intent);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // On Amazon builds, the system camera is turned on when no preferences exist yet or the
        // systemcamera key was never stored. Once the key exists, later launches leave the user's
        // choice alone.
        if (AppConfig.store == StoreType.AMAZON) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Map<String, ?> pk = preferences.getAll();

            if ((pk == null) || (pk.size() == 0) || (pk.get("systemcamera") == null)) {

                Preferences.setSystemCamera(this, true);
            }
        }


		// Each helper is prepared here and released in onDestroy, so the two steps must stay
		// paired.
		if (AppConfig.paymentType == PaymentType.GOOGLE_INAPP) {
			googleHelper = new ActivityHooks();
			googleHelper.onPrepare(this);
		}

		if (AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) {
			samsungHelper= new ToolCapabilities();
			samsungHelper.onPrepare(this);
		}


	}



	@Override
	public void onDestroy() {
		// Helpers are released before the base class tears down the activity.
		if (googleHelper!=null) googleHelper.onFinish(this);
		if (samsungHelper!=null) samsungHelper.onRelease(this);

		super.onDestroy();
	}

	@Override
	public boolean onIsMultiPane() {
		// True only for an extra-large screen on API 11 or later, which is exactly the case where
		// headers are loaded.
		return isXLargeScreen(this) && !isSinglePane(this);
	}

	// Builds the single-pane settings list; in multi-pane mode the fragments do this.
	private void setupPreferences() {
		// Stays false unless the API or toggle check below sets it.
		boolean foldersEnabled = false;

		if (isSinglePane(this)) {

			new PreferenceCategory(this).setTitle(R.string.pref_general);
			addPreferencesFromResource(R.xml.pref_general);

			Preference promopref = findPreference("promocode");
			if (promopref != null) {

				if ((AppConfig.paymentType == PaymentType.PROMOCODE_PAYMENT) && !(new LicenseStore().checkLicense(this, 0))){
					promopref.setOnPreferenceClickListener(new PromoCodeClickListener(this));
				} else {
					PreferenceScreen pscr = getPreferenceScreen();
					if (pscr!=null) pscr.removePreference(promopref);
				}

			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (!CameraActivity2.supportsCamera2()) {
					Preference pref = findPreference("usecamera2api");

					PreferenceScreen pscr = getPreferenceScreen();
					if (pscr != null) pscr.removePreference(pref);
				}
			} else {
				Preference pref = findPreference("usecamera2api");

				PreferenceScreen pscr = getPreferenceScreen();
				if (pscr != null) pscr.removePreference(pref);
			}


			Preference pref = findPreference("install_ocr");
			if (AppConfig.isTrialActive()) {
				pref.setOnPreferenceClickListener(new InstallOcrClickListener(this));
			} else {
				PreferenceScreen pscr = getPreferenceScreen();
				if (pscr != null) pscr.removePreference(pref);
			}


			pref = findPreference("uninstall_ocr");
			if (AppConfig.isTrialActive() && (OcrLanguages.countInstalled(this)!= 0)) {
				pref.setOnPreferenceClickListener(new UninstallOcrClickListener(this));
			} else {
				PreferenceScreen pscr = getPreferenceScreen();
				if (pscr != null) pscr.removePreference(pref);
			}


			pref = findPreference("try_usespen");

			if (!AppConfig.isLicensed() || !SpenDrawTool.isSpenSupported(this)) {
				PreferenceScreen pscr = getPreferenceScreen();
				if (pscr != null) pscr.removePreference(pref);
			}

			pref = findPreference("home_mail");
			if (pref != null) {
				bindSummary(pref);
				pref.setOnPreferenceClickListener(new HomeMailClickListener(this));
			}

			pref = findPreference("default_name");
			if (pref != null) bindSummary(pref);

			// Each category is added before its XML so the single list is split into titled
			// sections, with each XML's entries appended after the category.
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(R.string.pref_interface);
			getPreferenceScreen().addPreference(category);
			addPreferencesFromResource(R.xml.pref_interface);

			category = new PreferenceCategory(this);
			category.setTitle(R.string.pref_folders);
			getPreferenceScreen().addPreference(category);
			addPreferencesFromResource(R.xml.pref_folders);

			category = new PreferenceCategory(this);
			category.setTitle(R.string.output);
			getPreferenceScreen().addPreference(category);
			addPreferencesFromResource(R.xml.pref_output);

			// Same removal rule as the output fragment: the trial must be active, a language must
			// be installed and the locale must use Latin script.
			pref = findPreference("add_text_to_pdf");
			if ((pref!=null) && (!AppConfig.isTrialActive() || (OcrLanguages.getInstalledNames()==null) || (OcrLanguages.getInstalledNames().length==0) || !AppUtils.isLatinScriptLocale())) {
				PreferenceScreen pscr = getPreferenceScreen();
				if (pscr != null) pscr.removePreference(pref);
			}

			bindSummary(findPreference("ui_layout"));
			bindSummary(findPreference("ui_theme"));

			// The folder handling below repeats the folders fragment: the toggle is dropped below
			// API 19, and folders count as enabled there.
			if (Build.VERSION.SDK_INT<19) {
				pref = findPreference("use_export_folders");
				getPreferenceScreen().removePreference(pref);
			}

			if ((Build.VERSION.SDK_INT<19) || Preferences.getUseExportFolders(this)) {
				foldersEnabled = true;
			}

			// The screen is fetched once here; the removals below all act on the same combined
			// list.
			pref = findPreference("pdfsdir");
			PreferenceScreen pscr = getPreferenceScreen();
			if (foldersEnabled) {
				bindSummary(pref);
				pref.setOnPreferenceClickListener(new PdfsDirClickListener(this));
			} else {
				pscr.removePreference(pref);
			}

			pref = findPreference("pagesdir");
			if (foldersEnabled) {
				bindSummary(pref);
				pref.setOnPreferenceClickListener(new PagesDirClickListener(this));
			} else {
				pscr.removePreference(pref);
			}

			// The scan directory entry is bound and wired whether or not the other folders are
			// enabled.
			pref = findPreference("mdscandir");
			bindSummary(pref);
			pref.setOnPreferenceClickListener(new MdscanDirClickListener(this));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has finished, including the helper setup; setupPreferences only
		// builds anything in single-pane mode.
		setupPreferences();
	}


	}
