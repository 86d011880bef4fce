/*
 * Shows a bundled HTML help page in a WebView. The page name comes from the helppage extra, and
 * onCreate picks a help folder under android_asset by appending a suffix derived from the device
 * locale. Saving and restoring state passes the WebView's own state through the bundle and records
 * a scroll fraction and a loaded flag in static fields shared by all instances.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class HelpActivity extends Activity {
	WebView webView;
	
	/**
	 * Scroll position minus the view's top, as a share of content height: scrollY 500, top 100 and
	 * content height 2000 give 0.2.
	 */
	private float computeScrollFraction(WebView view) {
        float h = (float) view.getTop();
        float webViewContentHeight = (float) ((view.getContentHeight()) );
        return ((float) view.getScrollY() - h ) / webViewContentHeight;
	}
	
	static boolean pageLoaded = false;
	static float lastScrollFraction = 0.0f;	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.web);
        
		webView = (WebView) findViewById(R.id.webview);
	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new HelpWebViewClient(this));

		String parentId = getIntent().getStringExtra("com.zenvetec.jetscan.helppage");
      
		String lang = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();

        // set default suffix
        String suffix = "";

        if(lang.equals("ru"))
			suffix = "-ru";
        if(lang.equals("it"))
			suffix = "-it";
		if(lang.equals("de"))
			suffix = "-de";
		if(lang.equals("es"))
			suffix = "-es";
		if(lang.equals("fr"))
			suffix = "-fr";
		if(lang.equals("pt"))
			suffix = "-pt";
		if(lang.equals("ja"))
			suffix = "-ja";
		if(lang.equals("ko"))
			suffix = "-ko";
		if(lang.equals("zh"))
			suffix = "-zh";

		// Country CN overrides any language suffix chosen above.
		if(country.equals("CN"))
			suffix = "-rCN";

		// Fallbacks in order: drop the language suffix, then replace the page with index.html; the
		// page loads only if the final URL passes isValidUrl.
		if(!URLUtil.isValidUrl("file:///android_asset/help" + suffix + "/" + parentId))
			suffix = "";

		if(!URLUtil.isValidUrl("file:///android_asset/help" + suffix + "/" + parentId))
			parentId = "index.html";

		if(URLUtil.isValidUrl("file:///android_asset/help" + suffix + "/" + parentId))
			webView.loadUrl("file:///android_asset/help" + suffix + "/" + parentId);

	}

 @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
       // Restore UI state from the savedInstanceState.
       // This bundle has also been passed to onCreate.
       super.onRestoreInstanceState(savedInstanceState);
       
       webView.restoreState(savedInstanceState);
       
       pageLoaded = true;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       
       webView.saveState(outState);
       
       // Recorded into the static field, so it outlives this instance.
       lastScrollFraction = computeScrollFraction(webView);
   }
}
