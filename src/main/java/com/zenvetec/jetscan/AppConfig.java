package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;

/**
 * The build's configuration: store, payment type, addresses, and the paid-feature state.
 */
public class AppConfig {
	public static final PaymentType paymentType = PaymentType.GOOGLE_INAPP;
	public static final StoreType store = StoreType.GOOGLE_INAPP;
	public static final Market market = Market.GOOGLE;

	public static final String basePackage = "com.zenvetec.jetscan";
	public static final String storeUrl = "market://details?id=" + basePackage;
	public static final String storeFullUrl = "https://play.google.com/store/apps/details?id=" + basePackage;
	public static final String storeListUrl = "market://search?q=pub:zenvetec";
	public static final String supportEmail = "support@zenvetec.com";

	// Runs the Google Play license check at start.
	public static final boolean shareEnabled = true;

	// Where OCR language packs are fetched from: index.txt and <code>.zip. The setting
	// ocr.server.url points it at another server.
	public static final String ocrServerUrl = System.getProperty("ocr.server.url",
			"http://localhost:8765/ocr/");
	// Folder under external storage that holds tessdata.
	public static final String ocrDataFolder = "MDScan3/.ocr";

	// Set while the ads and watermarks opt-out is not bought: pages get the watermark and the
	// lists keep their ad place.
	public static boolean adsOptOut = true;
	public static boolean watermarkOptOut = true;

	/**
	 * True while the feature still has to be bought: callers show the upgrade dialog then.
	 */
	public static boolean isPaid(Activity activity, int feature) {
		return !new LicenseStore().checkLicense(activity, feature);
	}

	public static void refreshWatermarkSettings(Activity activity) {
		adsOptOut = isPaid(activity, R.id.opt_out_ads_watermarks);
		watermarkOptOut = adsOptOut;
	}

	/**
	 * The trial build offers OCR and the S Pen; each feature stays behind isPaid.
	 */
	public static boolean isTrialActive() {
		return true;
	}

	/**
	 * The full build: the page menus carry the draw and sign entries.
	 */
	public static boolean isLicensed() {
		return true;
	}

	/**
	 * The lite start screen (with the buy button) shows while any feature is still to be bought.
	 */
	public static boolean isLiteLayout(Context context, int feature) {
		if (!(context instanceof Activity))
			return true;
		Activity activity = (Activity) context;
		return isPaid(activity, R.id.ocr_feature) || isPaid(activity, R.id.read_pdf_feature)
				|| isPaid(activity, R.id.opt_out_ads_watermarks);
	}
}
