/*
 * Starts MainActivity under Robolectric from a fresh state and checks the start screen. The checks
 * cover its buttons and data folders, the licence refusal dialog, the rate and more-apps prompts
 * driven by counts and dates in shared preferences, help, support mail and the buy popup. Each
 * test begins with start, which builds a new activity and polls until that same activity owns a
 * showing licence dialog. Because of that ownership check, dialogs from earlier starts in the same
 * test are never mistaken for the new one. dialogs, lastDialog and click find showing alert
 * dialogs by exact title and press their buttons.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.freshStart;
import static com.zenvetec.jetscan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start screen and its jobs, through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    Application app;

    @Before
    public void setUp() {
        app = freshStart(true);
    }

    /** Starts MainActivity and waits for the licence check, which always refuses here. */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 10 seconds; the owner check matters because several starts in one test
        // leave older licence dialogs in the shown list.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            for (AlertDialog d : dialogs("Application not licensed"))
                if (unwrap(d) == activity)
                    return activity;
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        throw new AssertionError("no licence dialog");
    }

    static Object unwrap(Dialog d) {
        android.content.Context c = d.getContext();
        // Peels ContextWrappers until an Activity is reached, giving the dialog's owning activity,
        // or the innermost base context if none is an Activity.
        while (c instanceof android.content.ContextWrapper && !(c instanceof android.app.Activity))
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> found = new ArrayList<>();
        // Keeps only alert dialogs that are still showing and whose title equals the given text
        // exactly.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                found.add((AlertDialog) d);
        return found;
    }

    static AlertDialog lastDialog(String title) {
        List<AlertDialog> found = dialogs(title);
        // The last match is the most recently shown one, or null when none matches.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle lets the click's posted work, such as starting an activity or finishing, run before
        // the caller checks.
        idle();
    }

    @Test
    public void startScreenShowsFourButtonsAndMakesDataFolders() {
        MainActivity activity = start();
        int[] ids = {R.id.myscans_button, R.id.shotphoto_button, R.id.batchmode_button, R.id.buy_button};
        String[] texts = {"My scans", "Take photo", "Batch", "Buy"};
        for (int i = 0; i < ids.length; i++) {
            Button b = (Button) activity.findViewById(ids[i]);
            assertTrue(b.isShown());
            assertEquals(texts[i], b.getText().toString());
        }
        // A fresh start creates MDScan3/.Projects under external storage with four default
        // folders.
        File projects = new File(Environment.getExternalStorageDirectory(), "MDScan3/.Projects");
        for (String f : new String[] {"Common", "Home", "Office", "Trip"})
            assertTrue(f, new File(projects, f).isDirectory());
        // The split toolbar carries main_tbar.
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_load_pdf));

        activity.findViewById(R.id.myscans_button).performClick();
        assertEquals(FoldersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.shotphoto_button).performClick();
        // A prefix match accepts any started class whose name begins with CameraActivity's name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
                .startsWith(CameraActivity.class.getName()));
        activity.findViewById(R.id.batchmode_button).performClick();
        // Batch opens a dialog rather than an activity; its batch_start view identifies it.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.batch_start));
    }

    @Test
    public void licenceRefusalOffersBuyAndExit() {
        MainActivity activity = start();
        AlertDialog dialog = lastDialog("Application not licensed");
        // The refusal dialog cannot be dismissed by back or an outside tap; it offers a store
        // button and Exit.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The positive button opens the store page and leaves the activity running, so Exit can
        // still be pressed afterwards.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.storeUrl, store.getDataString());
        assertFalse(activity.isFinishing());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptAfterSevenLaunchesAndThreeDays() {
        String title = app.getString(R.string.ratedlgtitle);
        SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
        long now = System.currentTimeMillis();
        // Enough launches, but the first one was two days ago.
        prefs.edit().putLong("launch_count", 9).putLong("date_firstlaunch", now - 2 * DAY).commit();
        // Nine launches exceed the count, but only two days have passed, so no rate prompt
        // appears.
        start();
        assertEquals(0, dialogs(title).size());
        // Three days ago: the 6th launch shows nothing, the 7th asks.
        prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", now - 3 * DAY - 60000).commit();
        start();
        assertEquals(0, dialogs(title).size());
        // Each start adds one to launch_count, so it goes from 5 to 6 here.
        assertEquals(6, prefs.getLong("launch_count", 0));
        // The seventh launch, with three days and a minute passed, shows the prompt.
        MainActivity activity = start();
        AlertDialog rate = lastDialog(title);
        assertNotNull(rate);

        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppConfig.storeFullUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // After the prompt is accepted, no later start shows it, even though the count and age
        // still qualify.
        start();
        assertEquals(0, dialogs(title).size());
    }

    @Test
    public void moreAppsPromptOnBackClearsCacheAndStopsAfterYes() throws Exception {
        String title = app.getString(R.string.moresoft_label);
        SharedPreferences prefs = app.getSharedPreferences("moresoft", 0);
        prefs.edit().putLong("ms_launch_count", 2)
                .putLong("ms_date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();

        MainActivity later = start();
        File cached = new File(later.getExternalCacheDir(), "Scan.pdf");
        new FileOutputStream(cached).close();
        // Back on the start screen deletes Scan.pdf from the external cache and shows the
        // more-apps prompt instead of finishing.
        later.onBackPressed();
        assertFalse(cached.exists());
        assertFalse(later.isFinishing());
        // The neutral button only closes the prompt and lets the activity finish, without turning
        // the prompt off.
        click(lastDialog(title), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(later.isFinishing());

        MainActivity yes = start();
        yes.onBackPressed();
        click(lastDialog(title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppConfig.storeListUrl, shadowOf(yes).getNextStartedActivity().getDataString());
        assertFalse(yes.isFinishing());
        // After Yes the prompt does not come back: back leaves at once.
        MainActivity again = start();
        again.onBackPressed();
        idle();
        assertEquals(0, dialogs(title).size());
        assertTrue(again.isFinishing());

        // Clearing ms_dontshowagain brings the prompt back, so the negative button can be tested.
        prefs.edit().putBoolean("ms_dontshowagain", false).commit();
        MainActivity no = start();
        no.onBackPressed();
        // The negative button finishes the activity and sets ms_dontshowagain, so the prompt stays
        // off.
        click(lastDialog(title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(no.isFinishing());
        assertTrue(prefs.getBoolean("ms_dontshowagain", false));
    }

    @Test
    public void helpOpensThePageOfTheStartScreen() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The help activity is built from the captured intent, and its WebView must have loaded
        // the start-screen page from the assets.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/help/screen_start.html",
                shadowOf(help.webView).getLastLoadedUrl());
        // Opening the asset throws if the help page is not packaged, so this line fails the test
        // in that case.
        app.getAssets().open("help/screen_start.html").close();
    }

    @Test
    public void supportMailFromMenuAndAbout() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_support);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mailto intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals(AppConfig.supportEmail, mail.getData().getSchemeSpecificPart());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        TextView email = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.email);
        assertEquals(AppConfig.supportEmail, email.getText().toString());
        email.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void buyShowsTheInAppPopupWhileUnpaid() {
        MainActivity activity = start();
        activity.findViewById(R.id.buy_button).performClick();
        idle();
        ListView list = null;
        // The buy popup lives in its own window, so every window root is searched and the first
        // ListView found is used.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews())
            if (list == null) list = findList(root);
        assertNotNull(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
        assertEquals(Arrays.asList("Full version", "No ads and watermarks", "Text recognition (OCR)"), titles);

        // Clicking position 0, Full version, must open the store page.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(AppConfig.storeUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static ListView findList(View v) {
        // Depth-first search that returns the first ListView in child order, or null if there is
        // none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
