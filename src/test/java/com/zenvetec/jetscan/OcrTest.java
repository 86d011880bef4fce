/*
 * Robolectric tests drive the OCR and text features end to end: they build a two-page document of
 * rendered words, copy language packs into the OCR data folder, then click menus, dialogs and
 * preferences and check the files, clipboard, intents and dialogs that result. The paid state
 * lives in a static flag of the shadow class, so setUp and tearDown both reset it; setUp also
 * starts the local HTTP stubs, only once per JVM, and empties the installed-pack list. Helpers
 * find shown dialogs by a list entry or a title. OCR, downloads and translation finish off the
 * main thread, so tests poll with waitFor rather than assert at once.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.pageImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.OcrPackServer;
import stubs.TranslationService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPaidActivityHooks.class)
public class OcrTest {
    /**
     * Row i holds the two words drawn on page i and later expected in that page's OCR text; the
     * row count sets both the page count in makeDocument and the number of failed pages the cancel
     * test waits for.
     */
    static final String[][] WORDS = {{"HELLO", "WORLD"}, {"QUICK", "BROWN"}};

    @Before
    public void setUp() throws Exception {
        // startServers returns at once after its first call, so calling it before every test costs
        // nothing.
        startServers();
        ShadowPaidActivityHooks.paid = false;
        // The static pack list is emptied so that each test sees only the packs it installs
        // itself.
        OcrLanguages.installedPacks.clear();
    }

    @After
    public void tearDown() {
        // Reset again after the test so a test that never sets the flag runs unpaid.
        ShadowPaidActivityHooks.paid = false;
    }

    /** The gate: unpaid, OCR from the pages menu and a language install show the upgrade dialog. */
    @Test
    public void ocrGateUnpaidShowsUpgradeDialog() throws Exception {
        makeDocument();
        installPack("eng");
        PagesListActivity pages = Robolectric.buildActivity(PagesListActivity.class).setup().get();
        shadowOf(pages).clickMenuItem(R.id.action_ocr_all);
        idle();
        assertUpgradeDialog();
        // A missing text file shows that OCR did not run behind the upgrade dialog.
        assertFalse(new File(page(0).getTextPath()).exists());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "install_ocr");
        // The install list is filled only after the index arrives from the stub server, so it is
        // polled for rather than read at once.
        waitFor(() -> dialogWithItem("English") != null);
        shadowOf(dialogWithItem("English")).clickOnItem(0);
        idle();
        assertUpgradeDialog();
    }

    /** OCR all pages from the pages list: language choice, results dialog, text and word boxes. */
    @Test
    public void ocrAllPagesWritesTextAndBoxes() throws Exception {
        ShadowPaidActivityHooks.paid = true;
        makeDocument();
        installPack("eng");
        installPack("enm");
        PagesListActivity pages = Robolectric.buildActivity(PagesListActivity.class).setup().get();
        shadowOf(pages).clickMenuItem(R.id.action_ocr_all);
        idle();
        // The language chooser is found by one of its entries, since its title is not checked.
        AlertDialog choice = dialogWithItem("Old English");
        assertNotNull(choice);
        // Ticking entry 1 and confirming stores the chosen packs joined by "+", which the next
        // assertion reads back from the preferences.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("eng+enm", Preferences.getOcrLanguage(pages));

        // The results dialog appears only once every page is recognised on a worker thread, so it
        // is polled for by its title.
        waitFor(() -> latestTitle(pages.getString(R.string.ocr_result_title)) != null);
        for (int i = 0; i < WORDS.length; i++) {
            String text = page(i).getOcrText();
            for (String word : WORDS[i]) {
                assertTrue(text, text.contains(word));
            }
        }
        // page.ocr: word count, mean confidence, then per word left, top, right, bottom and text.
        DataInputStream ocr = new DataInputStream(new FileInputStream(page(0).getOcrPath()));
        int count = ocr.readInt();
        // The mean confidence is read only to move the stream on to the first word.
        ocr.readFloat();
        assertEquals(2, count);
        int[] box = {ocr.readInt(), ocr.readInt(), ocr.readInt(), ocr.readInt()};
        // The word is stored as its length and then that many chars, each read with readChar as
        // two bytes.
        char[] word = new char[ocr.readInt()];
        for (int i = 0; i < word.length; i++) {
            word[i] = ocr.readChar();
        }
        ocr.close();
        assertEquals("HELLO", new String(word));
        // drawn from x 60 with its baseline at y 160
        assertTrue(box[0] >= 50 && box[0] <= 70 && box[1] > 100 && box[3] >= 150 && box[3] <= 170);

        // Confirming the results dialog must open the text view, checked through the next started
        // intent.
        latestTitle(pages.getString(R.string.ocr_result_title))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(pages).getNextStartedActivity();
        assertEquals(ViewAsTextActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Cancel in the progress dialog: no results dialog and no text files. */
    @Test
    public void cancelOcrLeavesNoText() throws Exception {
        ShadowPaidActivityHooks.paid = true;
        makeDocument();
        installPack("eng");
        PagesListActivity pages = Robolectric.buildActivity(PagesListActivity.class).setup().get();
        shadowOf(pages).clickMenuItem(R.id.action_ocr_all);
        // Taken straight after the click, before idle, the latest dialog is the progress dialog,
        // because no result can have arrived yet.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PagesListFragment list = (PagesListFragment) pages.getSupportFragmentManager()
                .findFragmentById(R.id.page_list);
        // Each cancelled page is counted as failed, so the wait ends when all pages are counted.
        waitFor(() -> list.failedPages == WORDS.length);
        // The pause and idle let any late result from the workers post and run, so the null check
        // below does not pass merely because results are still on their way.
        Thread.sleep(200);
        idle();
        assertNull(latestTitle(pages.getString(R.string.ocr_result_title)));
        for (int i = 0; i < WORDS.length; i++) {
            assertFalse(new File(page(i).getTextPath()).exists());
        }
    }

    /**
     * View as text from the pages list: a tab per page, copy, save, share, translate, then copy and
     * share there.
     */
    @Test
    public void viewAsTextCopySaveShareTranslate() throws Exception {
        // A fake share target that accepts text/plain ACTION_SEND is registered, so the share
        // chooser has an activity to hand the text to.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Share");
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(notes, filter);
        makeDocument();
        for (int i = 0; i < WORDS.length; i++) {
            // Text files are written directly, so this test needs neither OCR nor the paid flag.
            AppUtils.writeTextFile(WORDS[i][0] + " " + WORDS[i][1], page(i).getTextPath());
        }
        PagesListActivity pages = Robolectric.buildActivity(PagesListActivity.class).setup().get();
        shadowOf(pages).clickMenuItem(R.id.view_as_text);
        Intent intent = shadowOf(pages).getNextStartedActivity();
        ViewAsTextActivity view = Robolectric.buildActivity(ViewAsTextActivity.class, intent)
                .setup().get();
        // The joined text of all pages is what copy, save and share must each reproduce exactly.
        String all = AppSession.getInstance().getAllText();
        assertEquals(WORDS.length, view.getSupportActionBar().getTabCount());
        TextView shown = (TextView) view.findViewById(R.id.section_label);
        assertEquals("HELLO WORLD", shown.getText().toString());

        shadowOf(view).clickMenuItem(R.id.action_copy);
        assertEquals(all, clipboard(view));

        shadowOf(view).clickMenuItem(R.id.action_save);
        // Saving fires ACTION_CREATE_DOCUMENT; the test acts as the picker by mapping a content
        // URI to an in-memory stream and returning that URI as the result.
        Intent save = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        Uri target = Uri.parse("content://test/saved.txt");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(view.getContentResolver()).registerOutputStream(target, saved);
        shadowOf(view).receiveResult(save, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals(all, saved.toString("UTF-8"));
        // Pending intents are cleared so that share reads the intent its own click starts and not
        // an earlier one.
        shadowOf(view).clearNextStartedActivities();
        assertEquals(all, share(view));

        shadowOf(view).clickMenuItem(R.id.action_translate);
        // Entry 0 of the target-language dialog starts the translation request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The translation call goes to the stub service off the main thread, so the test waits
        // until the result screen is started.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent translated = shadowOf(view).getNextStartedActivity();
        TranslatedTextActivity result = Robolectric.buildActivity(TranslatedTextActivity.class,
                translated).setup().get();
        String text = ((TextView) result.findViewById(R.id.text)).getText().toString();
        // Only the start of the shown text is checked against the source text.
        assertTrue(text, text.startsWith(all));
        shadowOf(result).clickMenuItem(R.id.action_copy);
        assertEquals(all, clipboard(result));
        assertEquals(all, share(result));
    }

    /** Settings: the index from the language server, install of a pack, then its uninstall. */
    @Test
    public void installAndUninstallLanguage() throws Exception {
        ShadowPaidActivityHooks.paid = true;
        // The pack must land here, under the tessdata folder inside the configured OCR data
        // folder.
        File pack = new File(Environment.getExternalStorageDirectory(),
                AppConfig.ocrDataFolder + "/tessdata/eng.traineddata");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "install_ocr");
        waitFor(() -> dialogWithItem("English") != null);
        // With no pack installed, the stub index yields exactly one entry.
        assertEquals(1, dialogWithItem("English").getListView().getCount());
        shadowOf(dialogWithItem("English")).clickOnItem(0);
        // The installed names stay null until the downloaded pack is in place, so they mark the
        // end of the install.
        waitFor(() -> OcrLanguages.getInstalledNames() != null);
        assertTrue(pack.isFile());
        // An equal length to the file the stub serves shows the download arrived whole.
        assertEquals(new File(OcrPackServer.TESSDATA, "eng.traineddata").length(), pack.length());

        // A fresh settings screen is built so that its uninstall preference sees the pack just
        // installed.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "uninstall_ocr");
        // Uninstall is checked straight after the click, with no wait, so it finishes on the
        // calling thread.
        shadowOf(dialogWithItem("English")).clickOnItem(0);
        assertFalse(pack.exists());
        assertNull(OcrLanguages.getInstalledNames());
    }

    // ---- helpers

    /** Starts the language server (and the translation stand-in) once, on the configured port. */
    static void startServers() throws Exception {
        // A system property marks the stubs as started for the whole JVM, so later tests reuse the
        // running servers instead of binding the port again.
        if (System.getProperty("ocr.stub.started") != null) {
            return;
        }
        // Only when neither URL is configured, one free port is picked and both services are
        // placed on it under different paths.
        if (System.getProperty("ocr.server.url") == null
                && System.getProperty("translate.server.url") == null) {
            int port;
            // Port 0 lets the system choose a free port; the socket is closed at once so the stub
            // server can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("ocr.server.url", "http://localhost:" + port + "/ocr/");
            System.setProperty("translate.server.url", "http://localhost:" + port + "/translate");
        }
        com.sun.net.httpserver.HttpServer server = OcrPackServer.start(AppConfig.ocrServerUrl);
        URL translate = new URL(OcrResultActions.translateServerUrl);
        // If the translation URL shares the language server's port, its handler is added to that
        // server at its path; otherwise it gets a server of its own.
        if (translate.getPort() == server.getAddress().getPort()) {
            TranslationService.register(server, translate.getPath());
        } else {
            TranslationService.start(OcrResultActions.translateServerUrl);
        }
        System.setProperty("ocr.stub.started", "true");
    }

    /** A document of two pages, each a JPEG with two printed words. */
    static void makeDocument() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < WORDS.length; i++) {
            // Each page is 1000 by 400, white, with both words in bold 56-point sans serif from x
            // 60 on baseline y 160, which the word-box assertion relies on.
            String words = WORDS[i][0] + " " + WORDS[i][1];
            File file = pageImage(1000, 400, Color.WHITE, g -> {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
                g.drawString(words, 60, 160);
            });
            // The first image starts a new document and so replaces the current session; each
            // later one is appended to it.
            if (i == 0) {
                AppSession.startNewDocument(context, file.getPath(), false, null);
            } else {
                AppSession.getInstance().addPageFromFile(file.getPath(), false);
            }
        }
    }

    /** Puts a pack into the OCR data folder as an unpacked download leaves it. */
    static void installPack(String code) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(),
                AppConfig.ocrDataFolder + "/tessdata");
        folder.mkdirs();
        // Every code gets a copy of the eng pack file under its own name, so a second language is
        // a real file holding the same data.
        Files.copy(new File(OcrPackServer.TESSDATA, "eng.traineddata").toPath(),
                new File(folder, code + ".traineddata").toPath());
    }

    static ScanPage page(int i) {
        return AppSession.getInstance().getPage(i);
    }

    /**
     * The preference's click listener is called directly, without going through the preference
     * list view.
     */
    static void clickPreference(PreferenceActivity settings, String key) {
        Preference pref = settings.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms and gives up after 60 seconds.
        TestSupport.waitFor(60000, 50, done);
    }

    /**
     * Searches every shown dialog for one that is still showing, has a list and has an entry whose
     * text equals item; returns null if none matches.
     */
    static AlertDialog dialogWithItem(String item) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                AlertDialog a = (AlertDialog) d;
                for (int i = 0; i < a.getListView().getAdapter().getCount(); i++) {
                    if (item.equals(a.getListView().getAdapter().getItem(i).toString())) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first AlertDialog in shown order whose title equals title, whether or not it is
     * still showing, or null if none matches.
     */
    static AlertDialog latestTitle(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The latest alert dialog's message must equal the purchase_feature string.
     */
    static void assertUpgradeDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_feature),
                shadowOf(dialog).getMessage().toString());
    }

    /** Shares through the chooser's default button; returns the text of the shared file. */
    static String share(Activity activity) throws Exception {
        ((ActivityChooserView) activity.findViewById(R.id.shareView)).defaultButton.performClick();
        // The share intent carries the text as a file URI in EXTRA_STREAM; the file is read back
        // as UTF-8.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Removed, so that the next share must write it again.
        file.delete();
        return text;
    }

    static String clipboard(Activity activity) {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
