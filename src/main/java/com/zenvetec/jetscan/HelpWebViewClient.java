/*
 * Restores the help page's scroll position after a load. When HelpActivity.pageLoaded is set, it
 * clears the flag, so the restore happens once per set, and posts a ScrollRunnable 300 ms later.
 */
package com.zenvetec.jetscan;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {

	final HelpActivity activity;

	HelpWebViewClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (HelpActivity.pageLoaded) {
			HelpActivity.pageLoaded = false;
			// Restore the scroll position after the page has been laid out
			final WebView innerView = view;
			final int delay = 300;
			innerView.postDelayed(new ScrollRunnable(this), delay);
		}
		super.onPageFinished(view, url);
	}

}
