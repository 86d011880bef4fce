/*
 * Base activity for the app's screens. On creation it initializes shared app state, and after each
 * layout is set it tints the action bar and window from the global activity color. It swaps in the
 * light theme when that is chosen and routes Up, Back, About and Help. Subclasses supply the help
 * page and the Up target intent. The BACK_AS_UP extra read from the launching intent is passed
 * along on each Up navigation, so a chain of screens keeps the same Back behavior.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public abstract class FragmentActivityMDScan extends ActionBarActivity {

	protected abstract String getHelpPage();
	protected abstract Intent navigateUP();

	/**
	 * True when the launching intent asked for Back to behave like Up.
	 */
	public boolean backAsUpFlag = false;
	public static final String BACK_AS_UP = "BACK_AS_UP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    Intent intent = getIntent();

	    backAsUpFlag = intent.getBooleanExtra(BACK_AS_UP, false);

	    // Globals.init returns at once after its first success, so calling it from every screen
	    // costs little after the first.
	    Globals.init(this);
	    AppConfig.refreshWatermarkSettings(this);
	}

	/**
	 * Themes 3 and 4 leave colors untouched. Otherwise the bar gets a gradient from half
	 * brightness to the full color, and the window gets 90% brightness. For example,
	 * rgb(200,100,40) gives a gradient from (100,50,20), and integer math gives a background of
	 * (180,90,36).
	 */
	public void setColor(int col) {
		int theme = Prefs.getTheme(this);
		switch (theme) {
		case 0:
		case 1:
		case 2:
			break;
		case 3:
		case 4:
			return;
		}

		int R = Color.red(col);
		int G = Color.green(col);
		int B = Color.blue(col);
		int colors[] = {Color.rgb(R / 2, G / 2, B / 2), col};
    	GradientDrawable grad = 
    			new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
    									colors);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setBackgroundDrawable(grad );
			// The split action bar is tinted only on API 11 and later, using the same colors in
			// reverse order.
			if (Build.VERSION.SDK_INT >= 11)
				ab.setSplitBackgroundDrawable
	    		(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
	    								colors));
		}
		getWindow().getDecorView().setBackgroundColor(
				Color.rgb(R * 9 / 10, G * 9 / 10, B * 9 / 10));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Applying the color here gives every screen the current color without each one calling
		// setColor.
		setColor(Globals.activityColor());
	}
	
	@Override
	public void setTheme(int resid) {
		// The light-theme preference overrides whatever theme resource the caller requested.
		if (Prefs.isThemeLight(this))
			resid = R.style.AppLightTheme;

	    super.setTheme(resid);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and
			// removes the activities above it. A null intent from the subclass just finishes this
			// screen.
			Intent intent = navigateUP();
			if (intent != null) {
				intent.putExtra(BACK_AS_UP, backAsUpFlag);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else if (id == R.id.action_about) {
			Utils.about(this);
		} else if (id == R.id.action_help) {
			Utils.help(this, getHelpPage());
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	};

	@Override
	public void onBackPressed() {
		// Back acts like Up when either the global preference or the flag from the launching
		// intent is set. Otherwise, or when navigateUP gives null, the default Back handling runs.
		if (!Prefs.getBackAsUp(this) && !backAsUpFlag) {
			super.onBackPressed();
		} else {
			Intent intent = navigateUP();
			if (intent != null) {
				intent.putExtra(BACK_AS_UP, backAsUpFlag);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			} else {
				super.onBackPressed();
			}
		}
	}
}
