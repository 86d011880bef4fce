/*
 * Shows the documents of one folder by hosting a DocsFragment in the documents_list container,
 * passing on the folder_id extra the activity was started with. Back presses and pick-start
 * notifications go to that fragment first. Depending on AppConfig.paymentType, one in-app store
 * helper is created in onCreate, handed out through getValue and released in onDestroy.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class DocumentsActivity extends BaseToolbarActivity
        implements MenuProvider, ValueProvider {

    ActivityHooks googleStore = null;
    ToolCapabilities samsungStore = null;

    @Override
    protected Intent getParentIntent(){
        Intent intent= new Intent(this, Preferences.getUseFolders(this)? FoldersActivity.class : MainActivity.class);
        return intent;
    }

    @Override
    public void onPickStarted(){
        DocsFragment docsFragment = (DocsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.documents_list);

        if (docsFragment != null)
            docsFragment.reloadAdapter();
    }

    @Override
    protected String getHelpPage(){
        return "screen_scans.html";
    }

    @Override
    public void onPickFinished(){

    }

    @Override
    public Object getValue(){
        if(AppConfig.paymentType == PaymentType.GOOGLE_INAPP)
            return googleStore;
        else if(AppConfig.paymentType == PaymentType.SAMSUNG_INAPP)
            return samsungStore;
        else
            return null;
    }

    @Override
	public void onBackPressed() {
        // Back defaults to normal handling; the fragment can consume the press by returning false
        // from handleBack.
        boolean doBack = true;

        DocsFragment docsFragment = (DocsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.documents_list);

        if (docsFragment != null)
            doBack = docsFragment.handleBack();

        if (doBack)
			super.onBackPressed();
		}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cust_activity_scans_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second list in the container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            args.putString("folder_id", getIntent().getStringExtra("folder_id"));

            DocsFragment docsFragment = new DocsFragment();
            docsFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.documents_list, docsFragment).commit();
        }

        if(AppConfig.paymentType == PaymentType.GOOGLE_INAPP) {
            googleStore = new ActivityHooks();
            googleStore.onPrepare(this);
        }
        if(AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) {
            samsungStore = new ToolCapabilities();
            samsungStore.onPrepare(this);
        }
    }

    @Override
    public void onDestroy(){
        if(googleStore != null)
            googleStore.onFinish(this);
        if(samsungStore != null)
            samsungStore.onRelease(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = super.onOptionsItemSelected(item);

        return handled;
    }
}
