package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Printing before Android 4.4: shows the cloud print dialog page in a WebView; the page reads the
 * document (the intent's data, type and "title" extra) through CloudPrintBridge.
 */
public class PrintDialogActivity extends Activity {
	// The cloud print dialog page; the setting cloudprint.url points it at a print service.
	private static final String PRINT_DIALOG_URL = System.getProperty("cloudprint.url",
			"http://localhost:8765/cloudprint/dialog.html");
	private static final String JS_INTERFACE = "AndroidPrintDialog";

	Intent cloudPrintIntent;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cloudPrintIntent = getIntent();
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new CloudPrintBridge(this), JS_INTERFACE);
		webView.loadUrl(PRINT_DIALOG_URL);
	}

	/**
	 * Starts the dialog for the PDF file at path.
	 */
	static void print(Activity activity, String path, String title) {
		Intent intent = new Intent(activity, PrintDialogActivity.class);
		intent.setDataAndType(android.net.Uri.fromFile(new java.io.File(path)), "application/pdf");
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
}
