/*
 * Base activity that applies the user's theme and a colour-derived action bar and window tint, and
 * routes the home, about, help and back actions. Subclasses supply the help page and an optional
 * up-navigation intent. setContentView recolours the screen each time a layout is set. The back
 * key can be made to act like up, either through a preference or through backAsUpFlag.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * 
 * Root activity that will handle generic activity needs
 * (menu, .....)
 *
 */
public abstract class ActivityMDScan extends ActionBarActivity {
	
	public boolean backAsUpFlag = false;	// When set, back navigates up like the home button
	
	public void setColor(int color) {
		int theme = Prefs.getTheme(this);
		
		// Themes 3 and 4 keep their own colours, so no tinting is applied to them.
		if (theme == 3 || theme == 4) 
	        return;
		
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// The gradient runs from half intensity to the full colour, so rgb(200,100,50) gets a top
		// edge of rgb(100,50,25).
		int[] colors = {Color.rgb(r/2, g/2, b/2), color};
		GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, colors);

		ActionBar ab = getSupportActionBar();  
		if (ab != null) {
			ab.setBackgroundDrawable(d);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				ab.setSplitBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP, colors));
		}
		
	    // The window background keeps 90% of each channel, so rgb(200,100,50) becomes
	    // rgb(180,90,45).
	    getWindow().getDecorView().setBackgroundColor(Color.rgb(r*9/10, g*9/10, b*9/10));
	}
	
	@Override
	public void setContentView(int layoutResID) {
	    super.setContentView(layoutResID);
	    setColor(Globals.activityColor());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is reset on every creation; a subclass has to set it after this call to opt in
		// to back-as-up.
		backAsUpFlag = false;
        
		// The theme must be set before super.onCreate, or it will not affect the views that get
		// inflated.
		if (Prefs.isThemeLight(this))
		    setTheme(com.zenvetec.jetscan.R.style.AppLightTheme);

		super.onCreate(savedInstanceState);
		Globals.init(this);
        AppConfig.refreshWatermarkSettings(this);
		
	}
	
	@Override
	public void setTheme (int resid) {
		// While the light preference is on, any theme a caller asks for is replaced by the light
		// theme.
		super.setTheme(Prefs.isThemeLight(this)? R.style.AppLightTheme : resid );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    boolean result = true;
	    int id = item.getItemId();
	    if  (id == android.R.id.home) {
	    	// With no up target the activity just closes. CLEAR_TOP returns to an existing
	    	// instance of the parent instead of stacking a new one.
	    	Intent upIntent = navigateUP();
	    	if (upIntent != null) {
	    		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(upIntent);
	    		finish();
	    	} else {
	            finish();
	    	}
	    } else if (id == R.id.action_about) {
	    	Utils.about(this);
	    } else if (id == R.id.action_help) {
	    	Utils.help(this, getHelpPage());
	    } else {
	        result = super.onOptionsItemSelected(item);
	    }

	    return result;
	}
	
	@Override
	public void onBackPressed () {
		if (!Prefs.getBackAsUp(this) && !backAsUpFlag) {
			super.onBackPressed();
		} else {
			Intent upIntent = navigateUP();
			if (upIntent != null) {
				// Tells the parent whether this up move came from the flag rather than from the
				// preference.
				upIntent.putExtra("BACK_AS_UP", backAsUpFlag);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	protected abstract String getHelpPage();
	protected abstract Intent navigateUP();
}
