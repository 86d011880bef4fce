/*
 * Robolectric tests that drive capture end to end: the start screen's photo, batch and load
 * buttons, the camera screens, the select area screen and the image processors. setUp starts a
 * fresh app with the stub camera, and both setUp and tearDown clear the session and processor
 * statics, so each test stands alone. Background work is awaited with waitFor, which calls idle
 * and polls a condition. forResult and shoot follow the intents the activities start, and picture
 * draws test images whose known corners the detection checks compare against.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.freshStart;
import static com.zenvetec.jetscan.TestSupport.host;
import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.pageImage;
import static com.zenvetec.jetscan.TestSupport.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.camera.CameraHardware;
import stubs.camera.ShotPicture;

/** Capture: take photo, batch camera, load images, select area and image processing. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * The application from freshStart. setPref and the preference edits in the tests write to its
     * default shared preferences.
     */
    Application app;

    @Before
    public void setUp() {
        app = freshStart(true);
        // The session and DeviceInfo are cleared before the camera stub goes in, so no test sees a
        // document or processor left over from an earlier one.
        AppSession.setInstance(null);
        DeviceInfo.reset();
        CameraHardware.install(app);
    }

    /** Processors and the document stay behind in statics; later tests start without them. */
    @After
    public void tearDown() {
        DeviceInfo.reset();
        AppSession.setInstance(null);
    }

    // ---- helpers ----

    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 10 ms, calling idle before each check. Once 30 seconds pass without the
        // condition holding, the test fails and the message names what it waited for.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean())
                return;
            // An interrupt is ignored and the loop simply runs on until the deadline.
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        fail("timed out waiting for " + what);
    }

    void setPref(String key, boolean value) {
        // commit rather than apply, so the value is written before the next line of the test acts
        // on it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    MainActivity main(Intent intent) {
        // setup takes the activity through creation up to resumed and visible, so its buttons can
        // be clicked at once.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A light quadrilateral page (x0,y0 .. x3,y3 clockwise from top-left) on a dark desk. */
    static File picture(int w, int h, int... quad) throws Exception {
        // A dark background is filled first, then the light page polygon over it, then a dark blue
        // block a fifth wide and a tenth high starting at two fifths of the picture; for 400x300
        // that block covers x 160..240 and y 120..150.
        return pageImage(w, h, new Color(50, 45, 40), g -> {
            g.setColor(new Color(235, 225, 205));
            // The corners are taken pairwise from quad in the order given, so the polygon runs
            // clockwise from top-left.
            g.fillPolygon(new int[] {quad[0], quad[2], quad[4], quad[6]}, new int[] {quad[1], quad[3], quad[5], quad[7]}, 4);
            g.setColor(new Color(30, 40, 110));
            g.fillRect(w * 2 / 5, h * 2 / 5, w / 5, h / 10);
        });
    }

    /** The activity started for result, taken off both of Robolectric's lists. */
    static ShadowActivity.IntentForResult forResult(Activity activity) {
        // A start for result appears on both lists. Taking it off the plain list too means the
        // next getNextStartedActivity in the test returns the activity started after it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static ScanPage currentPage() {
        // The page at the index AppSession marks as current.
        return AppSession.getInstance().getPage(AppSession.getCurrentPage());
    }

    /** Shoots with CameraActivity as the program starts it, as often as asked, then leaves it. */
    static CameraActivity shoot(ShadowActivity.IntentForResult started, int shots) {
        // Fails at once if the program started some other camera screen.
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        for (int i = 0; i < shots; i++) {
            // A shot counts as done when FileOpener's open count rises past its value before the
            // click, or when the camera screen finishes, which a non-batch camera does after one
            // picture.
            int opened = FileOpener.getOpenCount();
            camera.findViewById(R.id.shoot).performClick();
            waitFor("shot", () -> camera.isFinishing() || FileOpener.getOpenCount() > opened);
        }
        return camera;
    }

    /** Corners in 0..10000 of the picture, expected within 3 % */
    static void assertCorners(Point[] corners, int w, int h, int... quad) {
        for (int i = 0; i < 4; i++) {
            // The expected value is pixel × 10000 / size, and the stored corner may be off by 300,
            // which is 3 % of 10000. For example, x 80 in a 400-wide picture gives 2000, so
            // 1700..2300 passes.
            assertEquals("x of corner " + i, quad[2 * i] * 10000 / w, corners[i].x, 300);
            assertEquals("y of corner " + i, quad[2 * i + 1] * 10000 / h, corners[i].y, 300);
        }
    }

    // ---- jobs ----

    @Test
    public void takePhotoMakesDocumentAndDetectsBounds() {
        MainActivity main = main(null);
        main.findViewById(R.id.shotphoto_button).performClick();
        ShadowActivity.IntentForResult started = forResult(main);
        // The camera is started with DeviceInfo.requestCamera as its request code.
        assertEquals(DeviceInfo.requestCamera, started.requestCode);
        CameraActivity camera = shoot(started, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // receiveResult hands the result to the start screen as if the camera had returned it; the
        // start screen then opens the select area screen.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectAreaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AppSession.getInstance().countPages());
        // The page keeps the shot as an 800x600 file.
        assertEquals(new Point(800, 600), size(currentPage().getShotPath()));

        // autoselect is on: bounds are detected as the select area screen opens.
        ImageProcessor detection = DeviceInfo.getPrimaryController();
        Robolectric.buildActivity(SelectAreaActivity.class, next).setup();
        // Detection counts as finished only once the processor is in STATE_PROCESSED and has also
        // dropped its handler.
        waitFor("bounds", () -> detection.getState() == ProcessState.STATE_PROCESSED && detection.handler == null);
        // PAGE holds left, top, right and bottom as fractions. Times 100 against a size of 100
        // they land on the same 0..10000 scale as the corners; for example, a left of 0.1 gives 10
        // × 10000 / 100 = 1000.
        float[] p = ShotPicture.PAGE;
        assertCorners(currentPage().getCorners(), 100, 100, (int) (p[0] * 100), (int) (p[1] * 100),
                (int) (p[2] * 100), (int) (p[1] * 100), (int) (p[2] * 100), (int) (p[3] * 100),
                (int) (p[0] * 100), (int) (p[3] * 100));
    }

    @Test
    public void camera2TakesPhotoThroughAfAndAe() {
        // With usecamera2api set, the photo button starts CameraActivity2 instead of
        // CameraActivity, as the next lines check.
        setPref("usecamera2api", true);
        MainActivity main = main(null);
        main.findViewById(R.id.shotphoto_button).performClick();
        Intent intent = forResult(main).intent;
        assertEquals(CameraActivity2.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraActivity2> controller = Robolectric.buildActivity(CameraActivity2.class, intent).setup();
        CameraActivity2 camera = controller.get();
        // The shoot button is pressed only after the screen reports PREVIEW, and the test then
        // waits until the screen finishes with the picture.
        waitFor("preview", () -> camera.getState() == CameraState.PREVIEW);
        camera.findViewById(R.id.shoot).performClick();
        waitFor("picture", camera::isFinishing);
        controller.pause();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The largest JPEG size of the sensor's aspect ratio comes first.
        assertEquals(new Point(800, 600), size(AppUtils.getJpgCachePath(camera, "shot")));
    }

    @Test
    public void cameraFollowsSettings() {
        MainActivity main = main(null);
        // The setting is changed after the start screen is built, so the button must read it at
        // click time; the same holds for each change below.
        setPref("systemcamera", true);
        main.findViewById(R.id.shotphoto_button).performClick();
        Intent system = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        // The system camera gets EXTRA_OUTPUT pointing at the "shot" JPEG cache path, so the
        // picture lands where the program reads it.
        assertEquals(Uri.fromFile(new File(AppUtils.getJpgCachePath(main, "shot"))),
                system.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Each click follows the preferences as they stand: the system camera first, then
        // CameraActivity2, then the plain CameraActivity once both are off.
        setPref("systemcamera", false);
        setPref("usecamera2api", true);
        main.findViewById(R.id.shotphoto_button).performClick();
        assertEquals(CameraActivity2.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        setPref("usecamera2api", false);
        main.findViewById(R.id.shotphoto_button).performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchShotsBecomePagesProcessedInPagesList() {
        MainActivity main = main(null);
        main.findViewById(R.id.batchmode_button).performClick();
        // The batch button opens the options dialog, which is the most recently shown dialog.
        Dialog options = ShadowDialog.getLatestDialog();
        ((Spinner) options.findViewById(R.id.processas_spinner)).setSelection(1); // black and white
        ((CheckBox) options.findViewById(R.id.autocrop)).setChecked(false);
        ((CheckBox) options.findViewById(R.id.batchdelay)).setChecked(false);
        // Options are chosen before shooting: position 1 in the spinner, with autocrop and the
        // batch delay both off.
        options.findViewById(R.id.batch_start).performClick();

        ShadowActivity.IntentForResult started = forResult(main);
        // The BatchMode extra is what lets the camera keep shooting after the first picture.
        assertTrue(started.intent.getBooleanExtra("BatchMode", false));
        CameraActivity camera = shoot(started, 2);
        // In batch mode the camera is still open after two shots, unlike the single shot above.
        assertFalse(camera.isFinishing());
        // done_cancel ends the batch with RESULT_OK, and the two shots are already pages of the
        // document.
        camera.findViewById(R.id.done_cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(2, AppSession.getInstance().countPages());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(PagesListActivity.class.getName(), list.getComponent().getClassName());
        // The pages list is told not to ask how to process, since the batch options were already
        // picked in the dialog.
        assertTrue(list.getBooleanExtra(PagesListFragment.extraDontAskProcess, false));

        Robolectric.buildActivity(PagesListActivity.class, list).setup();
        // Batch processing counts as done once no secondary controller remains.
        waitFor("batch processing", () -> DeviceInfo.getSecondaryController() == null);
        for (int i = 0; i < 2; i++) {
            ScanPage page = AppSession.getInstance().getPage(i);
            // Both pages end unflagged and grey, which matches the black-and-white choice at
            // spinner position 1.
            assertFalse(page.isFlagged());
            assertTrue(page.isGrey());
        }
    }

    @Test
    public void loadImagesOneOpensSelectAreaSeveralGoThroughBatchOptions() throws Exception {
        MainActivity main = main(null);
        // The load menu item starts a picker that wraps an ACTION_GET_CONTENT intent in
        // EXTRA_INTENT, as a chooser does.
        shadowOf(main).clickMenuItem(R.id.action_load);
        ShadowActivity.IntentForResult picker = forResult(main);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());

        // A single image comes back as the intent's data URI; it becomes a one-page document and
        // opens the select area screen.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(200, 150, 20, 20, 180, 20, 180, 130, 20, 130))));
        assertEquals(SelectAreaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppSession.getInstance().countPages());

        // Several images come back as ClipData instead: the first item from newRawUri with an
        // empty label, and the second added to it.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(200, 150, 20, 20, 180, 20, 180, 130, 20, 130)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(150, 200, 20, 20, 130, 20, 130, 180, 20, 180))));
        several.setClipData(clip);
        shadowOf(main).clickMenuItem(R.id.action_load);
        picker = forResult(main);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, several);
        // Two images go through the batch options dialog; spinner position 3 is the preset that
        // the last check reads back as 3.
        Dialog options = ShadowDialog.getLatestDialog();
        ((Spinner) options.findViewById(R.id.processas_spinner)).setSelection(3);
        options.findViewById(R.id.batch_start).performClick();
        // peek leaves the intent on the list for getNextStartedActivity. The wait is needed
        // because the pages list starts only after the dialog's work is done.
        waitFor("pages list", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(PagesListActivity.class.getName(), list.getComponent().getClassName());
        // A new document of two pages, both waiting for the magazine preset.
        assertEquals(2, AppSession.getInstance().countPages());
        assertEquals(2, AppSession.getInstance().countSelected());
        assertEquals(3, AppSession.getInstance().getPage(1).getPreset());
    }

    @Test
    public void sharedImagesOpenLikeLoadedOnes() throws Exception {
        Uri one = Uri.fromFile(picture(200, 150, 20, 20, 180, 20, 180, 130, 20, 130));
        // ACTION_SEND with one EXTRA_STREAM opens the image in the select area screen, just as one
        // loaded image does, and the page keeps its 200x150 size.
        MainActivity main = main(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, one));
        assertEquals(SelectAreaActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new Point(200, 150), size(currentPage().getShotPath()));

        ArrayList<Uri> two = new ArrayList<>();
        two.add(one);
        two.add(one);
        // ACTION_SEND_MULTIPLE with a list of two URIs, here the same file twice, must show the
        // batch options dialog. It is found as any showing dialog that holds batch_start, since
        // other dialogs may be open too.
        main(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putExtra(Intent.EXTRA_STREAM, two));
        boolean options = false;
        for (Dialog d : ShadowDialog.getShownDialogs())
            options |= d.isShowing() && d.findViewById(R.id.batch_start) != null;
        assertTrue(options);
    }

    @Test
    public void selectAreaDetectsCornersInOrderThenCrops() throws Exception {
        Activity host = host();
        int[] quad = {80, 40, 330, 60, 300, 270, 60, 250};
        // Builds the document straight from the picture file with host as the activity, without
        // going through the start screen.
        AppSession.startNewDocument(host, picture(400, 300, quad).getPath(), false, "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("preset", 0).putString("ui_layout", "0").commit();

        ActivityController<SelectAreaActivity> controller = Robolectric.buildActivity(SelectAreaActivity.class).setup();
        SelectAreaActivity select = controller.get();
        // The calculate item toggles. The first press detects the corners and switches the mode to
        // RESET, a second press puts back the whole picture, and a third press detects again.
        assertTrue(shadowOf(select).clickMenuItem(R.id.calculate));
        waitFor("bounds", () -> select.mode == ActionType.RESET);
        // top-left, top-right, bottom-right, bottom-left
        assertCorners(currentPage().getCorners(), 400, 300, quad);

        // Reset gives the whole picture back.
        shadowOf(select).clickMenuItem(R.id.calculate);
        assertTrue(currentPage().isDefaultCorners());
        shadowOf(select).clickMenuItem(R.id.calculate);
        waitFor("bounds", () -> select.mode == ActionType.RESET);

        shadowOf(select).clickMenuItem(R.id.done);
        assertEquals(PageActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        ImageProcessor crop = DeviceInfo.getPrimaryController();
        waitFor("crop", () -> crop.getState() == ProcessState.STATE_PROCESSED);
        // The page is as wide as the longer of its top and bottom edges, as high as the longer side.
        Point cropped = size(currentPage().getPageImagePath());
        // The width is the longer of the top edge (250 across, 20 down, about 250.8) and the
        // bottom edge (240 across, 20 down, about 240.8). The height is the longer of the right
        // side (30, 210, about 212.1) and the left side (20, 210, about 211.0). Both allow 10 px
        // either way.
        assertEquals(Math.hypot(250, 20), cropped.x, 10);
        assertEquals(Math.hypot(30, 210), cropped.y, 10);
    }

    @Test
    public void cornersDetectedOnATurnedPictureTurnWithIt() throws Exception {
        Activity host = host();
        int[] quad = {80, 40, 330, 60, 300, 270, 60, 250};
        AppSession.startNewDocument(host, picture(400, 300, quad).getPath(), false, "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("preset", 0).putString("ui_layout", "0").commit();

        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        // Three turns to the left: a quarter turn to the right.
        for (int i = 0; i < 3; i++)
            shadowOf(select).clickMenuItem(R.id.rotate_left);
        // The corners are detected after the turn, so they are found on the turned picture.
        shadowOf(select).clickMenuItem(R.id.calculate);
        waitFor("bounds", () -> select.mode == ActionType.RESET);
        shadowOf(select).clickMenuItem(R.id.done);
        ImageProcessor crop = DeviceInfo.getPrimaryController();
        waitFor("crop", () -> crop.getState() == ProcessState.STATE_PROCESSED);
        Point cropped = size(currentPage().getPageImagePath());
        // After a quarter turn right, width and height swap: about 212 wide and 251 high.
        assertEquals(Math.hypot(30, 210), cropped.x, 10);
        assertEquals(Math.hypot(250, 20), cropped.y, 10);
    }

    @Test
    public void cropIsLimitedToImageSizeSetting() throws Exception {
        Activity host = host();
        AppSession.startNewDocument(host, picture(1600, 1200, 0, 0, 1600, 0, 1600, 1200, 0, 1200).getPath(), false, "");
        ScanPage page = currentPage();
        Point[] corners = page.getCorners();
        // On the 0..10000 scale, 1000..9000 of 1600 is 160..1440, or 1280 wide, and 1000..6000 of
        // 1200 is 120..720, or 600 high.
        corners[0].set(1000, 1000); corners[1].set(9000, 1000); corners[2].set(9000, 6000); corners[3].set(1000, 6000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imagesize", "1024x768").commit();

        ImageProcessor processor = new ImageProcessor();
        // The crop runs straight through an ImageProcessor, with no screen involved.
        processor.startProcessing(host, ProcessType.PROCESS_CROP, false, false);
        waitFor("crop", () -> processor.getState() == ProcessState.STATE_PROCESSED);
        // 1280x600 of the picture, scaled to a longer side of 1024
        assertEquals(new Point(1024, 480), size(page.getPageImagePath()));
    }

    @Test
    public void eachPresetRunsItsFilters() throws Exception {
        Activity host = host();
        AppSession.startNewDocument(host, picture(200, 150, 20, 20, 180, 20, 180, 130, 20, 130).getPath(), false, "");
        ScanPage page = currentPage();
        Bitmap shot = BitmapFactory.decodeFile(page.getShotPath());
        // Presets 1..10 map to process types through typeFromIndex, and each run rewrites the same
        // page image from the shot.
        for (int preset = 1; preset <= 10; preset++) {
            ProcessType type = ImageProcessor.typeFromIndex(preset);
            ImageProcessor processor = new ImageProcessor();
            processor.startProcessing(host, type, false, false);
            waitFor("preset " + preset, () -> processor.getState() == ProcessState.STATE_PROCESSED);

            Bitmap out = BitmapFactory.decodeFile(page.getPageImagePath());
            boolean grey = true, changed = false;
            int samples = 0, binary = 0;
            // Every third pixel on both axes is sampled. A sample counts as grey when R, G and B
            // are within 8 of each other, and as binary when green is below 40 or above 215.
            for (int y = 0; y < out.getHeight(); y += 3) {
                for (int x = 0; x < out.getWidth(); x += 3) {
                    int c = out.getPixel(x, y), r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    grey &= Math.abs(r - g) < 8 && Math.abs(g - b) < 8;
                    samples++;
                    if (g < 40 || g > 215)
                        binary++;
                    // The shot pixel at the same coordinates is compared by green, and a
                    // difference over 25 anywhere marks the page as changed.
                    int s = shot.getPixel(x, y);
                    changed |= Math.abs(g - ((s >> 8) & 0xff)) > 25;
                }
            }
            assertTrue("preset " + preset + " changes the page", changed);
            // Black-and-white presets store a grey page.
            assertEquals("preset " + preset + " grey", ImageProcessor.isBinaryType(type), grey);
            assertEquals("preset " + preset + " isGrey", ImageProcessor.isBinaryType(type), page.isGrey());
            if (type == ProcessType.PROCESS_BW || type == ProcessType.PROCESS_BW_SW
                    || type == ProcessType.PROCESS_RECEIPT || type == ProcessType.PROCESS_WHITE_BOARD_BLACK)
                assertTrue("preset " + preset + " black and white", binary > samples * 0.95);
        }
    }

    @Test
    public void batchCancelStopsBeforeNextPage() throws Exception {
        Activity host = host();
        File picture = picture(1600, 1200, 100, 100, 1500, 100, 1500, 1100, 100, 1100);
        AppSession.startNewDocument(host, picture.getPath(), false, "");
        // Adds 11 more pages from the same file, giving 12 in all.
        for (int i = 1; i < 12; i++)
            AppSession.getInstance().addPageFromFile(picture.getPath(), false);
        for (int i = 0; i < 12; i++)
            AppSession.getInstance().getPage(i).needProcessing(1, true);

        ImageProcessor processor = new ImageProcessor();
        processor.startBatchProcessing(host, true, -1);
        // The progress dialog appears only once an activity is attached; its negative button is
        // the cancel.
        processor.attachActivity(host);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until none of the live threads is a ProcessWorker of this processor, so the counts
        // below no longer change.
        waitFor("workers", () -> {
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t instanceof ProcessWorker && ((ProcessWorker) t).processor == processor)
                    return false;
            return true;
        });
        // The cancel stops the batch before all 12 pages, and each page not processed stays
        // selected; for example, 3 processed leaves 9 selected.
        assertTrue(processor.processedCount < 12);
        assertEquals(12 - processor.processedCount, AppSession.getInstance().countSelected());
        // The processor's timer is cancelled here by hand, since tearDown does not touch it.
        processor.timer.cancel();
    }
}
