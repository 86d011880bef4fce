/*
 * Robolectric tests that build a document in AppSession from page images drawn with AWT, open the
 * pages list or a page view, pick a menu item or a chooser row, and then check what the app starts
 * or writes. The output is checked by reading PDFs back with PDFBox, listing ZIP entries,
 * comparing JPEG bytes and driving captured print adapters. setUp resets static state that
 * outlives a test: the paid flag, the captured print adapter and the device info. Work that the
 * app runs in the background is waited on through await, which runs posted work until a condition
 * holds. Two send targets are registered so that ACTION_SEND intents resolve to something the
 * tests can pick.
 */
package com.zenvetec.jetscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.Menu;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/**
 * Saving, importing, printing and sending documents as PDF, ZIP and JPEG, and the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPaidActivityHooks.class, PdfShareTest.ShadowCapturingPrintManager.class})
public class PdfShareTest {

    /** Tests only: keeps the adapter a print job was started with, as no print service runs here. */
    @Implements(PrintManager.class)
    public static class ShadowCapturingPrintManager {
        /**
         * Static so that the shadow and the tests see the same adapter; setUp clears it, so a test
         * that never prints reads null.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // The tests only read the captured adapter, so no PrintJob is needed.
            return null;
        }
    }

    // Send targets that exist only in the package manager; setUp gives each a SEND filter so the
    // chooser lists them.
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Send");
    private static final ComponentName DRIVE = new ComponentName("org.example.drive", "org.example.drive.Upload");

    private MainActivity main;

    @Before
    public void setUp() {
        // Every test starts unpaid; importPdfPaidMakesDocumentOfItsPages turns the flag on itself.
        ShadowPaidActivityHooks.paid = false;
        ShadowCapturingPrintManager.adapter = null;
        TestSupport.resetDeviceInfo();
        // setup() takes the activity through create, start and resume, so its menus and views
        // exist.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents queued during startup, so nextStarted returns only what the test itself
        // caused.
        shadowOf(main).clearNextStartedActivities();
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        for (ComponentName target : new ComponentName[]{MAIL, DRIVE}) {
            packages.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // Wrapped so that setUp needs no throws clause.
                throw new AssertionError(e);
            }
            packages.addIntentFilterForActivity(target, filter);
        }
    }

    /** A page image: black words on white, drawn with AWT. */
    private static String pageImage(String name, String words) throws Exception {
        // The image lives in the external storage directory: a 1200 by 1600 white canvas with bold
        // 110-point words at x 100, baseline 400, large enough for the OCR test to find "INVOICE".
        File file = new File(Environment.getExternalStorageDirectory(), name);
        return TestSupport.pageImage(file, 1200, 1600, Color.WHITE, g -> {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 110));
            g.drawString(words, 100, 400);
        }).getPath();
    }

    /** A document of the given number of pages, made as the program imports images. */
    private AppSession document(int pages) throws Exception {
        // Starts a fresh session from p0; each further page gets its own file and words, so
        // document(3) yields INVOICE, PAGE 1 and PAGE 2.
        AppSession.startNewDocument(main, pageImage("p0.jpg", "INVOICE"), true, "");
        for (int i = 1; i < pages; i++) {
            AppSession.getInstance().addPageFromFile(pageImage("p" + i + ".jpg", "PAGE " + i), true);
        }
        return AppSession.getInstance();
    }

    private PagesListActivity pagesList() {
        return Robolectric.buildActivity(PagesListActivity.class).setup().get();
    }

    /** The page view, opened by a tap on a row of the pages list. */
    private PageActivity pageView(int row) throws Exception {
        PagesListActivity list = pagesList();
        PagesListFragment fragment = (PagesListFragment) list.getSupportFragmentManager().findFragmentById(R.id.page_list);
        // The rows exist only after the list adapter finishes loading, so clicking earlier could
        // hit nothing.
        await(() -> fragment.adapter.loadDone);
        shadowOf(fragment.getListView()).performItemClick(row);
        // The activity is then built from this same intent, so it receives whatever extras the
        // click put in.
        Intent open = nextStarted(list);
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PageActivity.class, open).setup().get();
    }

    /** Runs posted work until the condition holds (background tasks report through the main looper). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitFor(60000, 20, condition);
    }

    private static PDDocument pdf(File file) throws Exception {
        return Loader.loadPDF(file);
    }

    /** Picks an item the screen's menu offers: from its split toolbar, else from its action bar. */
    private static void clickMenu(Activity activity, int id) {
        // The two base classes each declare their own toolbar field, so the cast is chosen by the
        // activity's type.
        android.support.v7.widget.Toolbar toolbar = activity instanceof BaseToolbarActivity
                ? ((BaseToolbarActivity) activity).toolbar : ((BaseActivity) activity).toolbar;
        if (toolbar != null && toolbar.getMenu().findItem(id) != null) {
            // performIdentifierAction returns true only when an item handled the click.
            assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
            return;
        }
        // Otherwise the activity inflates its options menu into a fresh RoboMenu, so a missing
        // item fails with its resource name instead of silently clicking nothing.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull("the menu offers " + activity.getResources().getResourceEntryName(id), menu.findItem(id));
        assertTrue(shadowOf(activity).clickMenuItem(id));
    }

    private static Intent nextStarted(Activity activity) {
        // Pops the queue, so each call consumes one intent; it returns null once the queue is
        // empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savePdfFromPagesMenuWritesPagesOfPaperSizeWithTextLayer() throws Exception {
        AppSession doc = document(2);
        // The program's OCR reads page 1, and the text goes into the PDF.
        File tessdata = new File(Environment.getExternalStorageDirectory(), AppConfig.ocrDataFolder + "/tessdata");
        tessdata.mkdirs();
        Files.createSymbolicLink(new File(tessdata, "eng.traineddata").toPath(),
                new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").toPath());
        // Run after the link exists, so that English is found as installed.
        OcrLanguages.scanInstalled(main);
        // Index 0 is page 1, the page whose text the stripper checks below.
        doc.getPage(0).runOcr(main);
        // commit() writes synchronously, so the setting holds before the save starts.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("add_text_to_pdf", true).commit();

        PagesListActivity activity = pagesList();
        clickMenu(activity, R.id.savepdf);
        Intent create = nextStarted(activity);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/pdf", create.getType());

        File out = new File(main.getCacheDir(), "chosen.pdf");
        // Stands in for the user choosing a file: the result carries a file Uri into the cache
        // directory.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        await(() -> ShadowToast.getLatestToast() != null);   // DocumentSaveTask's report
        assertEquals(main.getString(R.string.filesaved) + " chosen.pdf", ShadowToast.getTextOfLatestToast());

        try (PDDocument pdf = pdf(out)) {
            assertEquals(2, pdf.getNumberOfPages());
            PDRectangle box = pdf.getPage(0).getMediaBox();
            // At 72 points per inch, 8.27 × 72 ≈ 595.4 rounds to 595, and 11.69 × 72 ≈ 841.7
            // rounds to 842.
            assertEquals(595, Math.round(box.getWidth()));   // A4, 8.27 x 11.69 inches
            assertEquals(842, Math.round(box.getHeight()));
            PDFTextStripper stripper = new PDFTextStripper();
            // Stripper pages are 1-based; limiting it to page 1 tests only the page that went
            // through OCR.
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            assertTrue(stripper.getText(pdf).contains("INVOICE"));
        }
    }

    @Test
    public void importPdfUnpaidShowsUpgradeDialog() {
        clickMenu(main, R.id.action_load_pdf);
        // Unpaid, no file picker starts; the upgrade dialog shows instead.
        assertNull(nextStarted(main));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.purchase_feature), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void importPdfPaidMakesDocumentOfItsPages() throws Exception {
        File made = new File(main.getCacheDir(), "three.pdf");
        // The app's own writer makes the three-page PDF; importing it then replaces this session.
        PDFUtils.saveDocAsPDF(document(3), main, made.getPath());
        ShadowPaidActivityHooks.paid = true;

        clickMenu(main, R.id.action_load_pdf);
        Intent open = nextStarted(main);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(made)));
        List<Intent> started = new ArrayList<>();
        // The import runs in the background; the poll keeps the first intent, because each
        // nextStarted call consumes one.
        await(() -> {
            Intent next = nextStarted(main);
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(PagesListActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(3, AppSession.getInstance().countPages());
        // The imported document takes its title from the file name.
        assertEquals("three.pdf", AppSession.getInstance().getTitle());

        // A file that is no PDF says so and opens no page list.
        File notPdf = new File(main.getCacheDir(), "notes.pdf");
        // The bytes are not a PDF even though the name ends in .pdf.
        Files.write(notPdf.toPath(), "no pdf".getBytes());
        clickMenu(main, R.id.action_load_pdf);
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPdf)));
        await(() -> main.getString(R.string.cantsdcard).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, nothing further was started.
        assertNull(nextStarted(main));
    }

    @Test
    public void printDocumentWritesEveryPageOnceAtPaperSize() throws Exception {
        document(3);
        PagesListActivity activity = pagesList();
        clickMenu(activity, R.id.printpdf);
        PrintDocumentAdapter adapter = ShadowCapturingPrintManager.adapter;
        // Non-null only if the print menu item reached PrintManager.print.
        assertNotNull(adapter);

        PrintAttributes a4 = a4At300Dpi();
        PrintDocumentInfo[] info = layOut(adapter, a4);
        // Asserted at once, so this adapter reports its layout within onLayout itself.
        assertEquals(3, info[0].getPageCount());

        File out = new File(main.getCacheDir(), "print.pdf");
        // Opened with create, truncate and write-only flags, as for a print destination.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        CountDownLatch written = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback store its result.
        PageRange[][] result = new PageRange[1][];
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        result[0] = pages;
                        written.countDown();
                    }

                    @Override
                    public void onWriteCancelled() {
                        // Counting down on cancel too keeps the await from hanging; result[0] then
                        // stays null and assertNotNull fails.
                        written.countDown();
                    }
                });
        assertTrue("the write never ended", written.await(60, TimeUnit.SECONDS));
        assertNotNull(result[0]);
        try (PDDocument pdf = pdf(out)) {
            assertEquals(3, pdf.getNumberOfPages());
            // Index 2 is the third page, so every page, not just the first, has A4 size.
            assertEquals(595, Math.round(pdf.getPage(2).getMediaBox().getWidth()));
            assertEquals(842, Math.round(pdf.getPage(2).getMediaBox().getHeight()));
        }
    }

    @Test
    public void printPageFromPageViewPrintsItsImage() throws Exception {
        document(2);
        // Row 1 opens the second page.
        PageActivity activity = pageView(1);
        clickMenu(activity, R.id.printimg);
        PrintDocumentAdapter adapter = ShadowCapturingPrintManager.adapter;
        assertNotNull(adapter);
        // PrintHelper's adapter prints the image behind the Uri it was given.
        Uri image = ReflectionHelpers.getField(adapter, "val$imageFile");
        assertEquals(new File(AppSession.getInstance().getPage(1).getPageImagePath()), new File(image.getPath()));

        PrintAttributes a4 = a4At300Dpi();
        PrintDocumentInfo[] info = layOut(adapter, a4);
        // This adapter finishes its layout later, unlike the PDF adapter, hence the wait.
        await(() -> info[0] != null);
        assertEquals(1, info[0].getPageCount());
        assertNotNull(ReflectionHelpers.getField(adapter, "mBitmap"));
    }

    @Test
    public void sendZipHoldsOneJpegPerPage() throws Exception {
        document(2);
        PagesListActivity activity = pagesList();
        clickMenu(activity, R.id.sendzip);
        // ProgressDialog is an AlertDialog, so the progress shown while zipping is skipped until
        // the target list appears.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

        // Picking the first listed target sends the ZIP to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile zip = new ZipFile(stream.getPath())) {
            // One entry per page, named with the pagenum string plus the 1-based page number.
            assertEquals(2, zip.size());
            String pageName = main.getString(R.string.pagenum);
            assertNotNull(zip.getEntry(pageName + "1.jpg"));
            assertNotNull(zip.getEntry(pageName + "2.jpg"));
        }
    }

    @Test
    public void quickMailSendsThePdf() throws Exception {
        document(2);
        Preferences.setHomeMail(main, "home@example.org");
        PagesListActivity activity = pagesList();
        clickMenu(activity, R.id.quickmail);
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent next = nextStarted(activity);
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent mail = started.get(0);
        // The quick mail goes to the saved home address through SENDTO; the address is the
        // scheme-specific part of the data Uri.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("home@example.org", mail.getData().getSchemeSpecificPart());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (PDDocument pdf = pdf(new File(stream.getPath()))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    @Test
    public void sendImageFromPageViewSendsCopyOfPageJpeg() throws Exception {
        document(2);
        PageActivity activity = pageView(1);
        clickMenu(activity, R.id.sendimg);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The target list titled with the sendimg string is what appears.
        assertEquals(main.getString(R.string.sendimg), shadowOf(dialog).getTitle().toString());

        shadowOf(dialog).clickOnItem(0);
        Intent send = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Page index 1 is saved under the name ending " Page 2.jpg".
        assertTrue(stream.getPath().endsWith(" Page 2.jpg"));
        // Byte-equal contents show the sent file is a copy of the page JPEG.
        assertTrue(Arrays.equals(
                Files.readAllBytes(new File(AppSession.getInstance().getPage(1).getPageImagePath()).toPath()),
                Files.readAllBytes(new File(stream.getPath()).toPath())));
    }

    /** Opens the chooser's list and picks the row of the given target. */
    private static void pick(ActivityChooserView chooser, ComponentName target) {
        // The expand button opens the popup list; rows are matched on the activity's class name,
        // and null items are skipped.
        chooser.expandButton.performClick();
        for (int i = 0; i < chooser.adapter.getCount(); i++) {
            Object item = chooser.adapter.getItem(i);
            if (item != null && ((android.content.pm.ResolveInfo) item).activityInfo.name.equals(target.getClassName())) {
                // Position and id are both i.
                chooser.getListPopupWindow().getListView().performItemClick(null, i, i);
                return;
            }
        }
        // The target was not among the rows.
        throw new AssertionError(target + " not offered");
    }

    @Test
    public void shareChooserWritesPdfThenSendsAndRanksByHistory() throws Exception {
        document(2);
        PagesListActivity activity = pagesList();
        ActivityChooserView chooser = (ActivityChooserView) activity.findViewById(R.id.shareView);
        assertNotNull(chooser);

        pick(chooser, MAIL);
        Intent first = nextStarted(activity);
        // Picking a row writes the PDF and sends it to exactly that component.
        assertEquals(MAIL, first.getComponent());
        Uri stream = first.getParcelableExtra(Intent.EXTRA_STREAM);
        try (PDDocument pdf = pdf(new File(stream.getPath()))) {
            assertEquals(2, pdf.getNumberOfPages());
        }

        // The most recent pick ranks first and becomes the default button.
        pick(chooser, DRIVE);
        assertEquals(DRIVE, nextStarted(activity).getComponent());
        // The history orders targets by pick: index 0 is the latest.
        ShareHistory history = chooser.adapter.getDataModel();
        assertEquals(DRIVE.getClassName(), history.getActivity(0).activityInfo.name);
        assertEquals(MAIL.getClassName(), history.getActivity(1).activityInfo.name);
        // The default button launches the top-ranked target without opening the list.
        chooser.defaultButton.performClick();
        assertEquals(DRIVE, nextStarted(activity).getComponent());
        // The history is kept in share_history.xml in the app's files directory, with targets
        // stored as flattened component names.
        String file = new String(Files.readAllBytes(main.getFileStreamPath("share_history.xml").toPath()), "UTF-8");
        assertTrue(file.contains(DRIVE.flattenToString()));
    }

    @Test
    public void saveJpegsIntoPagesFolder() throws Exception {
        document(2);
        // With export folders on, the JPEGs go into DeviceInfo.getPagesDir.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("use_export_folders", true).commit();
        PagesListActivity activity = pagesList();
        clickMenu(activity, R.id.savejpegs);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's save button starts the write.
        dialog.findViewById(R.id.fileSaveLoad).performClick();
        String title = AppSession.getInstance().getSafeTitle();
        // Files are named after the safe title plus " Page n.jpg", with n starting at 1.
        File first = new File(DeviceInfo.getPagesDir(main), title + " Page 1.jpg");
        File second = new File(DeviceInfo.getPagesDir(main), title + " Page 2.jpg");
        // The second file's length is checked so the wait ends only after it holds data.
        await(() -> first.exists() && second.length() > 0);
        // Equal length to page index 1's image is taken as the file being a copy of it.
        assertEquals(new File(AppSession.getInstance().getPage(1).getPageImagePath()).length(), second.length());
    }

    static PrintAttributes a4At300Dpi() {
        // A4 media at 300 by 300 dpi with no margins; "r" and "300 dpi" are the resolution's id
        // and label.
        return new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
    }

    /** Lays the adapter out; the result lands in the returned array's only slot. */
    static PrintDocumentInfo[] layOut(PrintDocumentAdapter adapter, PrintAttributes attributes) {
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // With null old attributes and null extras this is a first layout; there is no failure
        // override, so on failure info[0] stays null.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, null);
        return info;
    }
}
