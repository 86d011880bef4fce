/*
 * Scrolls the help WebView to the saved fraction of its content, e.g. top 0, content height 2000
 * and fraction 0.25 give scroll position 500.
 */
package com.zenvetec.jetscan;

class ScrollRunnable implements Runnable {

	final HelpWebViewClient owner;

	ScrollRunnable(HelpWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		final int y = owner.activity.webView.getContentHeight() - owner.activity.webView.getTop();
		final int pos = Math.round(owner.activity.webView.getTop() + y*HelpActivity.lastScrollFraction);
		owner.activity.webView.scrollTo(0, pos);
	}
}
