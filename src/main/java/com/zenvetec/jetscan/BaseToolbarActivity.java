/*
 * An abstract activity base that places action items either in the options menu or in an optional
 * split toolbar, depending on whether the screen is at least 400dp wide. Fragments or other
 * ActivityCallbacks register through inflateMenuProvider while the menu is created. The activity
 * keeps them in menuProviders so it can rebuild menus after a configuration change, re-prepare
 * them, and route toolbar clicks through handleMenuItem. setContentView finds the toolbar and
 * applies the gradient colour theme. Back and home can open the parent intent with CLEAR_TOP
 * instead of a plain back step.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseToolbarActivity extends ActionBarActivity {

    /**
     * Providers in registration order. The list is created in onCreate, so none can be added
     * before it. Nothing stops duplicates, so a provider added twice is inflated twice on
     * rotation.
     */
    ArrayList menuProviders;
    /**
     * Set from the launching intent's BACK_AS_UP extra and passed on to the parent intent, so the
     * mode carries up the chain.
     */
    public boolean backAsUp = false;
    protected Menu menu;
    protected Toolbar toolbar;
    /**
     * True until the first provider hands over the options menu; reset in onCreate.
     */
    boolean menuPending = true;

    /**
     * Checks about and help first, then asks each provider in order, stopping at the first that
     * claims the id; returns false if none does.
     */
    boolean handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            AppUtils.showAboutDialog(BaseToolbarActivity.this);
            return true;
        } else if (itemId == R.id.action_help) {
            AppUtils.openHelpPage(BaseToolbarActivity.this, getHelpPage());
            return true;
        }

        int count = menuProviders.size();
        for (int i = 0; i < count; i++) {
            ActivityCallbacks mp = (ActivityCallbacks)menuProviders.get(i);
            if (mp.handleMenuItem(item.getItemId())) {
                return true;
            }
        }

        return false;
    }

    protected abstract Intent getParentIntent();

    /**
     * Keeps the options menu so refreshMenus and onConfigurationChanged can rebuild it, and hides
     * the toolbar on wide screens because the full menu then goes into the options menu.
     */
    public void setMenu(Menu menu) {
        menuPending = false;
        this.menu = menu;
        if (toolbar != null) {
            if (isWideScreen()) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void addMenuProvider(ActivityCallbacks mp) {
        menuProviders.add(mp);
    }

    /**
     * Without a toolbar, the full menu resource goes into the options menu. On a wide screen the
     * same happens, and the toolbar is hidden. On a narrow screen only the action-bar resource
     * goes in, skipped when it is 0. Whenever a toolbar exists its menu is filled too, and each
     * call replaces the click listener; every listener routes through handleMenuItem, which covers
     * all providers.
     */
    public void inflateMenuProvider(ActivityCallbacks mp, Menu menu, MenuInflater inflater) {

            // Only the first provider records the menu; later ones add to the same menu.
            if (menuPending) {
                setMenu(menu);
            }
            addMenuProvider(mp);
            if (toolbar == null) {
                inflater.inflate(mp.getMenuResId(), menu);
                mp.prepareMenu(menu);
            } else {
                if (isWideScreen()) {
                    inflater.inflate(mp.getMenuResId(), menu);
                } else {
                    if (mp.getActionBarMenuResId() != 0) {
                        inflater.inflate(mp.getActionBarMenuResId(), menu);
                    }
                }
                mp.prepareMenu(menu);
                if (toolbar != null) {
                    toolbar.inflateMenu(mp.getToolbarMenuResId());
                    toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
                    mp.prepareMenu(toolbar.getMenu());
                }
            }
    }

    protected abstract String getHelpPage();

    @Override
    public void setTheme(int themeId) {
        // With the light-theme preference on, AppLightTheme replaces whatever id the caller
        // passed.
        super.setTheme(Preferences.isLightTheme(BaseToolbarActivity.this)?R.style.AppLightTheme:themeId);
    }

    /**
     * For colour rgb(200,100,50), the gradient runs from rgb(100,50,25) to the colour, and the
     * window background becomes rgb(180,90,45) through integer division.
     */
    public void applyColorTheme(int color) {

        int theme = Preferences.getUiTheme(this);
        if (theme == 3 || theme == 4) return; // leave default theme;

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        int[] gradient = {Color.rgb(r / 2, g / 2, b / 2), color};
        // TOP_BOTTOM puts the darker half-colour at the top of the action bar; the split bar and
        // toolbar below use BOTTOM_TOP, so they are darkest at the bottom.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                gradient);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(gd);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                gd = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        gradient);
                actionBar.setSplitBackgroundDrawable(gd);
            }
        }
        if (toolbar != null ) {
            gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    gradient);
            toolbar.setBackgroundDrawable(gd);
        }

        getWindow().getDecorView().setBackgroundColor(Color.rgb(9 * r / 10, 9 * g / 10, 9 * b / 10));
    }

    /**
     * At density 2.0, 400dp is 800px, so a 720px-wide portrait screen is narrow and a 1280px
     * landscape one is wide; rotating can flip the result.
     */
    protected boolean isWideScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float minDp = 400;

        float minPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                minDp, metrics);
        return (metrics.widthPixels >= minPx);
    }

    public void refreshMenus() {
        int count = menuProviders.size();
        for (int i = 0; i < count; i++) {
            if (menu != null)
                ((ActivityCallbacks)menuProviders.get(i)).prepareMenu(menu);
            if (toolbar != null)
                ((ActivityCallbacks)menuProviders.get(i)).prepareMenu(toolbar.getMenu());
        }
    }

    @Override
    public void onBackPressed() {
        // Plain back applies unless the preference or the extra asks for up-style navigation; if
        // there is no parent intent, plain back is used anyway.
        if (!Preferences.getBackAsUp(this) && !backAsUp) {
            super.onBackPressed();
        } else {
            Intent intent = getParentIntent();

            if (intent != null) {
                intent.putExtra("BACK_AS_UP", backAsUp);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only the options menu is cleared and refilled, following the same width split as
     * inflateMenuProvider, then providers re-prepare both menus. This assumes setMenu has already
     * run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            menu.clear();
            int count = menuProviders.size();
            if (isWideScreen()) {
                toolbar.setVisibility(View.GONE);
                for (int i= 0; i< count; i++)
                    getMenuInflater().inflate(((ActivityCallbacks)menuProviders.get(i)).getMenuResId(),menu);
            } else {
                for (int i= 0; i< count; i++)
                    if (((ActivityCallbacks)menuProviders.get(i)).getActionBarMenuResId() != 0)
                        getMenuInflater().inflate(((ActivityCallbacks)menuProviders.get(i)).getActionBarMenuResId(),menu);
                toolbar.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < count; i++) {
                ((ActivityCallbacks)menuProviders.get(i)).prepareMenu(menu);
                ((ActivityCallbacks)menuProviders.get(i)).prepareMenu(toolbar.getMenu());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuProviders = new ArrayList();
        menuPending = true;
        backAsUp = getIntent().getBooleanExtra("BACK_AS_UP", false);

        // Runs here so DeviceInfo is set up before setContentView reads its background colour.
        DeviceInfo.initialize(this);

        AppConfig.refreshWatermarkSettings(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Home always finishes this activity, opening the parent first if there is one, whatever the
     * back-as-up preference says; unhandled ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = getParentIntent();
            if (intent != null) {
                intent.putExtra("BACK_AS_UP", backAsUp);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            retValue = true;
        } else if (id == R.id.action_about) {
            AppUtils.showAboutDialog(BaseToolbarActivity.this);
            retValue = true;
        } else if (id == R.id.action_help) {
            AppUtils.openHelpPage(BaseToolbarActivity.this, getHelpPage());
            retValue = true;
        }

        if (!retValue) {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Null when the layout has no split_toolbar, which switches every menu method to the
        // options-menu-only path.
        toolbar = (Toolbar)findViewById(R.id.split_toolbar);
        applyColorTheme(DeviceInfo.getBackgroundColor());
    }
}
