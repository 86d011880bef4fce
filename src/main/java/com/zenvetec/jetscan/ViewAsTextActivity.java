/*
 * Shows the document's recognised text in a tabbed pager and offers copy, save, translate and
 * share actions on the full text from AppSession. onCreate restores the session and binds the
 * pager to one action-bar tab per adapter page. Tabs and pages are kept in step in both directions
 * through ActionBarPageChangeListener and onTabSelected. A custom action-bar view hosts a chooser
 * that shares a cached text file. The session is saved with the instance state.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

public class ViewAsTextActivity extends BaseActivity implements ActionBar.TabListener {
    /**
     * Its page count decides how many tabs onCreate adds, and tab positions map directly to its
     * indexes.
     */
    PagesPagerAdapter pagerAdapter;
    ViewPager pager;

    /**
     * Send intent of type text/plain whose EXTRA_STREAM points at the cached text file for the
     * document title.
     */
    Intent shareIntent;
    private ShareActionProvider shareProvider;

    /**
     * Each of the three text actions works on the whole document text, not only the page shown.
     */
    private void copyText()
    {
        // copy OCR text
        OcrResultActions.copyToClipboard(this, AppSession.getInstance().getAllText());
    }

    private void saveText()
    {
        OcrResultActions.showSaveDialog(this, AppSession.getInstance().getAllText());
    }

    private void translateText() {
        OcrResultActions.chooseTranslationLanguage(this, AppSession.getInstance().getAllText());
    }

    /**
     * Up navigation returns to the pages list; CLEAR_TOP reuses an existing list instance and
     * removes the activities above it rather than stacking a new one.
     */
    @Override
    protected Intent createBackIntent() {
        Intent intent = new Intent(this, PagesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected String getHelpPage() {
        return null;
    }

    @Override
    public int getMenuResId() {
        return R.menu.view_as_text;
    }

    @Override
    public int getActionBarMenuResId() {
        return R.menu.view_as_text_abar;
    }

    @Override
    public int getToolbarMenuResId() {
        return R.menu.view_as_text_tbar;
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Before API 11 the copy action is removed from the menu, so handleMenuItem never
        // receives action_copy there.
        if(Build.VERSION.SDK_INT < 11)
            menu.removeItem(R.id.action_copy);
    }

    /**
     * Dispatches translate, copy and save by menu id; ids not listed are ignored.
     */
    @Override
    public boolean handleMenuItem(int id) {
        switch(id)
        {
            case R.id.action_translate:
                translateText();
                break;
            case R.id.action_copy:
                copyText();
                break;
            case R.id.action_save:
                saveText();
                break;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying the DeviceInfo.requestTextWrite request code writes the full
        // document text to the returned Uri; any other result is ignored.
        if (requestCode == DeviceInfo.requestTextWrite && resultCode == Activity.RESULT_OK) {
            // save to a file
            OcrResultActions.writeTextToUri(this, requestCode, resultCode, data, AppSession.getInstance().getAllText());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before anything below reads AppSession, such as the adapter and the safe title
        // used for the share file.
        AppSession.restoreState(savedInstanceState);
        setContentView(R.layout.cust_activity_view_as_text);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pagerAdapter = new PagesPagerAdapter(this, getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Swiping the pager moves the selected tab through this listener, while onTabSelected
        // moves the pager, so both stay in step.
        pager.setOnPageChangeListener(new ActionBarPageChangeListener(this, actionBar));

        // Tabs are added in adapter order, so a tab's position is also its page index.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME |
                    ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_HOME_AS_UP);

            // Add the custom view to the action bar
            Context context = (Build.VERSION.SDK_INT >= 14) ? actionBar.getThemedContext() : this;
            final View customNav = View.inflate(context, R.layout.cust_share, null);
            // Gravity.RIGHT places the share view at the end of the action bar.
            actionBar.setCustomView(customNav, new ActionBar.LayoutParams(Gravity.RIGHT));

            shareProvider = new ShareActionProvider(this);
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared file is named from the document's safe title; ViewAsTextMenuListener
            // receives the same path when a share target is picked.
            String textName = AppUtils.getTextCachePath(this, AppSession.getInstance().getSafeTitle());
            File textFile = new File(textName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(textFile));
            shareProvider.setShareIntent(shareIntent);
            shareProvider.setOnShareTargetSelectedListener(new ViewAsTextMenuListener(this, textName));

            // Set up the share chooser in the custom view
            ActivityChooserView chooserView = ((ActivityChooserView) customNav.findViewById(R.id.shareView));
            chooserView.setProvider(shareProvider);
            // The chooser's target history is kept in share_history.xml.
            chooserView.setActivityChooserModel(ShareHistory.get(this, "share_history.xml"));

            // resolve the share icon from the current theme
            TypedValue out = new TypedValue();
            // Passing true follows theme references, so out.resourceId is a final drawable id that
            // getDrawable can load.
            getTheme().resolveAttribute(R.attr.actionModeShareDrawable, out, true);

            chooserView.setExpandActivityOverflowButtonDrawable(
                    getResources().getDrawable(out.resourceId));
            // customize labels
            chooserView.setDefaultActionButtonContentDescription(R.string.abc_shareactionprovider_share_with_application);
            chooserView.setExpandActivityOverflowButtonContentDescription(R.string.abc_shareactionprovider_share_with);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets Android display the menu that setupMenu fills.
        setupMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result consumes the item; otherwise the superclass gets to handle it.
        if(!handleMenuItem(item.getItemId()))
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass state is saved first, then the document state.
        super.onSaveInstanceState(savedInstanceState);
        AppSession.saveState(savedInstanceState);
    }

    /**
     * Reselecting the current tab needs no change, since the pager already shows that page.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab positions equal pager indexes because tabs were added in adapter order.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }


}
