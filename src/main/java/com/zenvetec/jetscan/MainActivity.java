/*
 * Start screen of the scanner. It lays out the main buttons, sends every click and menu choice
 * through handleMenuItem, and imports PDFs or images that other apps send to it or open with it.
 * onCreate runs the steps in a fixed order: it initializes DeviceInfo, builds the layout with
 * hasPermissions, handles the incoming intent, then creates the license manager. After that,
 * depending on AppConfig.paymentType, it creates a Google or Samsung billing helper, which
 * showBuyMenu, getValue, onActivityResult and onDestroy use later. onActivityResult hands each
 * result to the first matching PDF, billing, OCR, settings, camera, import or activation handler,
 * and single image results lead on to SelectAreaActivity.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, MenuProvider, ValueProvider, ProcessStateListener, LicenseFailureListener {
    /**
     * Created in onCreate only when paymentType is GOOGLE_INAPP and otherwise stays null, so
     * onActivityResult and onDestroy check it before use.
     */
    ActivityHooks googleBilling = null;
    /**
     * Created in onCreate only when paymentType is SAMSUNG_INAPP; onDestroy releases it only when
     * it is non-null.
     */
    ToolCapabilities samsungBilling = null;
    /**
     * Created in onCreate with this activity as its license failure listener; onDestroy calls
     * destroy on it without a null check.
     */
    LicenseManager helper;
    /**
     * Title, message and button labels for the dialog that onLicenseDenied builds.
     */
    private String licenseTitle = "Application not licensed";
    private String licenseMessage = "This application is not licensed. Please purchase it from Android Market.";
    private String buyButtonLabel = "Buy app";
    private String exitButtonLabel = "Exit";

    /**
     * Opens AppConfig.storeUrl with a VIEW intent in a new task. Any exception from startActivity,
     * such as no app handling the URL, is swallowed. Adding the two flags gives the same value as
     * OR-ing them, because they are distinct bits.
     */
    final void openBuyPage() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(AppConfig.storeUrl));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            startActivity(marketIntent);
        }
        catch (Exception e1)
        {

        }
    }

    /**
     * With no payment or promo-code payment, the store page opens only if a store URL is set. With
     * Google or Samsung in-app payment, a popup anchored on the buy button lists R.menu.in_app,
     * minus each item the helper reports. Any other payment type shows the activation dialog.
     */
    private void showBuyMenu() {
        if(AppConfig.paymentType == PaymentType.NO_PAYMENT || AppConfig.paymentType == PaymentType.PROMOCODE_PAYMENT) {
            if(AppConfig.storeUrl != null) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(AppConfig.storeUrl));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);

                try
                {
                    startActivity(marketIntent);
                }
                catch (Exception e1)
                {

                }
            }
        }
        else {
            switch(AppConfig.paymentType)
            {
            case GOOGLE_INAPP:
                // Relies on onCreate having created googleBilling, which it does whenever
                // paymentType is GOOGLE_INAPP.
                final ActivityHooks helper = googleBilling;
                if(helper.isAllowed(this)) {
                    PopupMenu findMenu = new PopupMenu(this, findViewById(R.id.buy_button));
                    MenuInflater findMenuInflater = findMenu.getMenuInflater();
                    findMenu.setOnMenuItemClickListener(new GoogleBuyMenuListener(this, helper));
                    findMenuInflater.inflate(R.menu.in_app, findMenu.getMenu());
                    if(helper.isDenied(this)) {
                        findMenu.getMenu().removeItem(R.id.opt_out_ads_watermarks);
                    }
                    if(helper.canCancel(this)) {
                        findMenu.getMenu().removeItem(R.id.read_pdf_feature);
                    }
                    if(helper.showsDialog(this)) {
                        findMenu.getMenu().removeItem(R.id.ocr_feature);
                    }
                    // When one item or none is left after the removals, the popup would offer no
                    // real choice, so the store page is opened directly.
                    if(findMenu.getMenu().size() <= 1) {
                        openBuyPage();
                    }
                    else {
                        findMenu.show();
                    }
                }
                else {
                    openBuyPage();
                }
                break;
            case SAMSUNG_INAPP:
                final ToolCapabilities sam_helper = samsungBilling;
                // Unlike the Google branch, an unavailable Samsung helper leads to no action at
                // all, not to the store page.
                if(sam_helper.isAvailable(this)) {
                    PopupMenu findMenu = new PopupMenu(this, findViewById(R.id.buy_button));
                    MenuInflater findMenuInflater = findMenu.getMenuInflater();
                    findMenu.setOnMenuItemClickListener(new SamsungBuyMenuListener(this, sam_helper));
                    findMenuInflater.inflate(R.menu.in_app, findMenu.getMenu());
                    if(sam_helper.isDisabled(this)) {
                        findMenu.getMenu().removeItem(R.id.opt_out_ads_watermarks);
                    }
                    if(sam_helper.isEnabledByDefault(this)) {
                        findMenu.getMenu().removeItem(R.id.read_pdf_feature);
                    }
                    if(sam_helper.requiresSetup(this)) {
                        findMenu.getMenu().removeItem(R.id.ocr_feature);
                    }
                    if(findMenu.getMenu().size() <= 1) {
                        openBuyPage();
                    }
                    else {
                        findMenu.show();
                    }
                }
                break;
            default:
                ActivationHelper.showActivationDialog(this, findViewById(R.id.buy_button));
            }

        }
    }

    /**
     * Imports what another app shares or opens: a single PDF or image stream, a viewed or edited
     * PDF, or several streams at once. Every import uses an empty target folder.
     */
    private void handleIncomingIntent() {
        // Get intent, action and MIME type
        Intent intent = getIntent();
        // A missing extras bundle is replaced by an empty one, so a SEND or SEND_MULTIPLE intent
        // with no extras is ignored.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        String type = intent.getType();
        String targetFolder = "";

        if (Intent.ACTION_SEND.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    // A SEND intent with a stream but a null MIME type throws here; the empty
                    // catch then swallows it and nothing is imported.
                    if( type.equalsIgnoreCase("application/pdf")) {
                        PDFUtils.loadUriPdf(uri, this, true, targetFolder);
                        DeviceInfo.showError(this);
                        return;
                    }
                    else {
                        // Any stream whose type is not PDF is imported as an image, and
                        // onPickFinished then moves on to area selection.
                        ImportHandler.handlePickedUri(uri, this, true, targetFolder);
                        onPickFinished();
                        return;
                    }
                } catch (Exception e) {
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text with no stream is ignored.
                return;
            }
        }

        // Only a PDF type is acted on here; other types fall through without a message. A failure
        // while loading shows a toast.
        if (Intent.ACTION_VIEW.equals(action) ||  Intent.ACTION_EDIT.equals(action)) {
            if (type != null) {
                try {
                    Uri pdfUri = intent.getData();
                    if( type.equalsIgnoreCase("application/pdf")) {
                        PDFUtils.loadUriPdf(pdfUri, this, true, targetFolder);
                        DeviceInfo.showError(this);
                    }
                } catch( Exception e) {
                    Toast.makeText(this, "Unable to open the PDF.", Toast.LENGTH_LONG).show();
                 }
            } 
        }

        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // All streams are imported as one batch. A missing or empty list does nothing, even
            // when text is present.
            ArrayList<Uri> alist = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (alist == null || alist.size() <= 0) {
                if(extras.containsKey(Intent.EXTRA_TEXT)) {

                }
            }
            else {
                try {
                    ImportHandler.startBatchLoad(this, alist, true, targetFolder);
                } catch (Exception e)
                {
                    Toast.makeText(this, "Unable to import the images.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Single-item state changes need no action on this screen.
     */
    @Override
    public void onSingleStateChanged(ProcessState state)
    {
    }

    @Override
    public void onPickStarted()
    {
        // The extra tells the pages list not to ask about processing. CLEAR_TOP closes any
        // activities above an existing pages list in the task.
        Intent intent = new Intent(this, PagesListActivity.class);
        intent.putExtra(PagesListFragment.extraDontAskProcess, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void prepareMenu(Menu menu)
    {
    }

    @Override
    public void onBatchStateChanged(ProcessState state) {
        // A finished batch opens the pages list, and the shared batch state is then cleared.
        Intent intent = new Intent(this, PagesListActivity.class);
        startActivity(intent);
        // DeviceInfo.reset runs after the pages list is launched, clearing the batch state once the
        // document has been handed off.
        DeviceInfo.reset();
   }

    @Override
    public boolean handleMenuItem(int id)
    {
        // Shared by onClick and onOptionsItemSelected. true means the id was fully handled, so
        // onOptionsItemSelected skips the superclass.
        boolean result = true;

        switch (id) {
        case R.id.action_settings:
            SettingsActivity.launch(this);
            break;
        case R.id.action_load:

            ImportHandler.startImagePicker(this);
            break;
        case R.id.action_load_pdf:
            PDFUtils.openPDF(this, true, "");
            break;


        case R.id.backup_store_onsd:
            new BackupManager().startBackup(this, BackupMode.BACKUP_STORE);
            break;
        case R.id.backup_store_send:
            new BackupManager().startBackup(this, BackupMode.BACKUP_STORE_SEND);
            break;
        case R.id.backup_store_dropbox:
            new BackupManager().startBackup(this, BackupMode.BACKUP_DROPBOX);
            break;
        case R.id.backup_restore_dropbox:
            new BackupManager().restoreFromDropbox(this);
            break;
        case R.id.backup_restore_fromsd:
            new BackupManager().restoreDefault(this);
            break;
        case R.id.action_support:
            AppUtils.sendSupportEmail(this);
            break;


        case R.id.shotphoto_button:
            CameraLauncher.startCamera(this,Preferences.getSystemCamera(this), false);
            break;
        case R.id.batchmode_button:
            new BatchOptionsDialog(this, "");
            break;

        case R.id.buy_button:
            showBuyMenu();
            // The buy button acts but still returns false, so a menu item with this id also
            // reaches the superclass.
            result = false;
            break;
        case R.id.myscans_button:
            // Resets DocsFragment's shared lastClickedPosition to -1 before either scans list
            // opens.
            DocsFragment.lastClickedPosition = -1;
            if(Preferences.getUseFolders(this)) {
                Intent intent = new Intent(this, FoldersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, DocumentsActivity.class);
                // With folders turned off, documents are listed with an empty folder_id.
                intent.putExtra("folder_id", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            break;
            default:
            result = false;
            break;
        }

        return result;

    }

    @Override
    public void onPickFinished() {
        // With auto-select on, boundary calculation starts before the area selection screen opens.
        if(Preferences.getAutoSelect(this)) {
            DeviceInfo.initPrimaryController(this, ProcessType.PROCESS_CALCBOUNDS, false, false);
        }
        Intent intent = new Intent(this, SelectAreaActivity.class);
        startActivity(intent);
    }

    @Override
    protected Intent createBackIntent() {
        return null;
    }

    @Override
    public int getMenuResId() {
        return R.menu.main;
    }

    @Override
    public Object getValue() {
        // Returns whichever billing helper matches the payment type, or null for any other type.
        return AppConfig.paymentType == PaymentType.GOOGLE_INAPP ? googleBilling :
            AppConfig.paymentType == PaymentType.SAMSUNG_INAPP ? samsungBilling : null;
    }

    @Override
    public int getToolbarMenuResId() {
        return R.menu.main_tbar;
    }

    @Override
    public int getActionBarMenuResId() {
        return R.menu.main_abar;
    }

    @Override
	protected String getHelpPage()
	{
		return "screen_start.html";
	}

    /**
     * Sets the lite or full layout and wires the three main buttons to onClick. The buy button may
     * be absent from a layout: it is wired when a store URL or a payment type exists, and hidden
     * otherwise. This runs from onCreate and again after a successful activation, which rebuilds
     * the layout and redoes this wiring.
     */
    protected void hasPermissions() {

        if(AppConfig.isLiteLayout(this, 0)) {
            setContentView(R.layout.activity_main_lite);
        }
        else {
            setContentView(R.layout.cust_activity_main);
        }

        findViewById(R.id.myscans_button).setOnClickListener(this);
        findViewById(R.id.shotphoto_button).setOnClickListener(this);
        findViewById(R.id.batchmode_button).setOnClickListener(this);
        if(AppConfig.storeUrl != null || AppConfig.paymentType != PaymentType.NO_PAYMENT) {
            if(findViewById(R.id.buy_button) != null)
                findViewById(R.id.buy_button).setOnClickListener(this);
        }
        else {
            if(findViewById(R.id.buy_button) != null)
                findViewById(R.id.buy_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLicenseDenied() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(licenseTitle);
        alert.setMessage(licenseMessage);
        // The dialog cannot be cancelled, so the user must choose buy or exit, which the two
        // listener classes handle.
        alert.setCancelable(false);

        alert.setPositiveButton(buyButtonLabel, new LicenseDialogPositiveListener(this));
        alert.setNegativeButton(exitButtonLabel, new LicenseDialogNegativeListener(this));
        alert.show();
    }

    public void exitApp()
    {
        finish();
        // After finish, System.exit ends the whole process, not only this activity.
        System.exit(0);
    }

    public void callSuperOnBackPressed()
    {
        // Gives other classes, such as the license dialog listeners, a way to reach the default
        // back handling that onBackPressed here replaces.
        super.onBackPressed();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches are tried in order and the first match wins; the OCR and settings handlers
        // return whether they consumed the result.
        if(resultCode == RESULT_OK && requestCode == DeviceInfo.requestOpenPdf) {
            PDFUtils.ProcessOpenPDFResult(this, requestCode, resultCode, data, true, "");
        }
        else if(requestCode == DeviceInfo.requestHome) {
            // Billing results are forwarded only when the Google helper exists.
            if(googleBilling != null)
                googleBilling.onActivityResult(this, requestCode, resultCode, data);
        }
        else if(OcrLanguages.handleActivityResult(this, requestCode, resultCode, data)) {

        }
        else if(SettingsActivity.handleActivityResult(this, requestCode, resultCode, data)) {

        }
        else if(resultCode == RESULT_OK || !CameraLauncher.isBatchMode() || !CameraLauncher.handleResult(this, requestCode, resultCode, data, true, "")) {
            // Reached unless the result was not OK in batch mode and handleResult, already run in
            // the condition above, accepted it. For example, an OK single photo is handled here
            // and then leads to area selection, the same way onPickFinished does.
            if(resultCode == RESULT_OK && CameraLauncher.handleResult(this, requestCode, resultCode, data, true, "")) {
                if(!CameraLauncher.isBatchMode()) {
                    if(Preferences.getAutoSelect(this)) {
                        DeviceInfo.initPrimaryController(this, ProcessType.PROCESS_CALCBOUNDS, false, false);
                    }
                    Intent intent = new Intent(this, SelectAreaActivity.class);
                    startActivity(intent);
                }
            }
            else if (resultCode == RESULT_OK && ImportHandler.handleActivityResult(this, requestCode, resultCode, data, true, "")) {
            }
            else if (ActivationHelper.handleActivityResult(this, requestCode, resultCode, data)) {
                // After a successful activation, the license is saved, watermark settings are
                // refreshed and the layout is rebuilt, so the buy button wiring is worked out
                // again.
                new LicenseStore().saveLicense(this);
                AppConfig.refreshWatermarkSettings(this);
                hasPermissions();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: ExitHelper decides what happens, and the cache is
        // cleared on each back press.
        ExitHelper.checkMoreSoftPrompt(this, false);
        AppUtils.clearCache(this);
    }

    @Override
    public void onClick(View clickedView) {
        // Button clicks reuse the menu handler because the button ids are cases in handleMenuItem;
        // its result is ignored here.
        int id = clickedView.getId();
        handleMenuItem(id);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // DeviceInfo must be initialized before the layout and the incoming intent use the shared
        // state.
        DeviceInfo.initialize(this);

        // The layout is set before the intent is handled, because imports and the buy button
        // wiring need the views.
        hasPermissions();

        StartupHelper.runStartup(this);

        handleIncomingIntent();

        OcrLanguages.scanInstalled(this);

        helper = new LicenseManager( this, this );

        ActivationHelper.showCypayPayment(this);

        // The billing helpers exist only from this point on; showBuyMenu, which needs them, runs
        // only on a later click.
        if(AppConfig.paymentType == PaymentType.GOOGLE_INAPP) {
            googleBilling = new ActivityHooks();
            final ActivityHooks helper = googleBilling;
            helper.onPrepare(this);
        }

        if(AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) {
            samsungBilling = new ToolCapabilities();
            samsungBilling.onPrepare(this);
        }
        AppInitializer.maybeShowRatePrompt(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupMenu(menu);
        return true;
    }

    @Override
    public void onDestroy( ) {
        // helper is always set in onCreate, so it is released without a check; each billing helper
        // is released only if it was created.
        helper.destroy( );
        if(googleBilling != null) {
            final ActivityHooks helper = googleBilling;
            helper.onFinish(this);
        }
        if(samsungBilling != null) {
            samsungBilling.onRelease(this);
        }
        super.onDestroy( );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(handleMenuItem(item.getItemId()) == true)
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes each resume on to the Dropbox and camera helpers.
        DropBoxUtils.onResume();
        CameraLauncher.onCameraResumed(this);

    }

    @Override
    public void onStop()
    {
        super.onStop();
	}

}
