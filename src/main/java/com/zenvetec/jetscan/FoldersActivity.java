/*
 * Folder list screen that can also show a folder's documents beside it. The layout preference
 * picks a single-list or two-pane layout, and twoPane is set only when the documents_list
 * container is actually present. FoldersFragment reports a chosen folder id through accept: in
 * two-pane mode it replaces the documents pane with a new DocsFragment, otherwise it opens
 * DocumentsActivity. Store helpers for in-app payment exist only in two-pane mode, are exposed
 * through getValue and released in onDestroy.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class FoldersActivity extends BaseToolbarActivity implements StringCallback,
        MenuProvider, ValueProvider {

    private boolean twoPane;

    ActivityHooks googleStore = null;
    ToolCapabilities samsungStore = null;

    @Override
    protected Intent getParentIntent(){
        Intent intent= new Intent(this, MainActivity.class);
        return intent;
    }

    /**
     * Selection is forwarded to the folder fragment, which applies it after the list's pending
     * work; ignored when the fragment is missing.
     */
    public void selectFolder(final int index){
        FoldersFragment foldersFragment = (FoldersFragment) getSupportFragmentManager()
                .findFragmentById(R.id.folders_list);

        if (foldersFragment != null)
            foldersFragment.selectPosition(index);

    }

    @Override
    public void accept(String message) {
        // message is the folder id sent by FoldersFragment.
        if (twoPane) {
            Bundle args = new Bundle();
            args.putString("folder_id", message);

            DocsFragment docsFragment = new DocsFragment();
            docsFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.documents_list, docsFragment).commit();
        } else {
            Intent i = new Intent(this, DocumentsActivity.class);
            i.putExtra("folder_id", message);
            i.setFlags(0x04000000);
            startActivity(i);
        }
    }

    @Override
    public void onPickStarted(){
        if (twoPane) {
            DocsFragment docsFragment = (DocsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.documents_list);

            // Only reached in two-pane mode; the documents pane stays empty until a folder is selected.
            if (docsFragment != null)
                docsFragment.reloadAdapter();
        }
    }

    @Override
    protected String getHelpPage(){
        return twoPane? "screen_folders_docs.html" : "screen_folders.html";
    }

    @Override
    public void onPickFinished(){

    }

    @Override
    public Object getValue(){
        // Also returns null in single-pane mode, since the helpers are created only for two-pane.
        if(AppConfig.paymentType == PaymentType.GOOGLE_INAPP)
            return googleStore;
        else if(AppConfig.paymentType == PaymentType.SAMSUNG_INAPP)
            return samsungStore;
        else
            return null;
    }

    public void refreshFolders(){
            // Assumes the folder fragment is present in the layout.
            FoldersFragment foldersFragment = (FoldersFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.folders_list);

            foldersFragment.refresh();
    }

    @Override
    public void onBackPressed() {
        // A back press first goes to the documents pane; if that pane consumes it, nothing else
        // runs. Otherwise an open rename editor is closed instead of leaving the screen.
        if (twoPane) {
            DocsFragment docsFragment = (DocsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.documents_list);

            if(docsFragment!=null && !docsFragment.handleBack())
                return;
        }

        FoldersFragment foldersFragment = (FoldersFragment) getSupportFragmentManager()
                .findFragmentById(R.id.folders_list);

        if( foldersFragment.cancelRename() )
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int uiLayout = Preferences.getUiLayout(this);
        // 0 selects the folders-only layout; any other value the two-pane layout.
        setContentView(uiLayout == 0 ? R.layout.cust_activity_folders_list : R.layout.cust_activity_scans_twopane);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Determine whether the twoPane layout is in use.
        if (findViewById(R.id.documents_list) != null) {
            twoPane = true;

            FoldersFragment foldersFragment = (FoldersFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.folders_list);

            // Single-choice mode keeps the chosen folder checked while its documents show beside
            // it.
            foldersFragment.setSingleChoice(true);
        }

        if(twoPane && AppConfig.paymentType == PaymentType.GOOGLE_INAPP) {
            googleStore = new ActivityHooks();
            googleStore.onPrepare(this);
        }

        if(twoPane && AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) {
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
