/*
 * Exercises the drawing and signature screens reached from the page view's menu. setUp saves a
 * two-page document of blank 640 x 800 images, opens it into the session and starts PageActivity
 * with the first page kept at hand. Each test opens DrawActivity, NewSignActivity or
 * AddSignActivity through open(), which records the start intent in started, so results can later
 * be fed back to PageActivity with receiveResult. The screens are driven with synthetic touches
 * and menu clicks; PainterView's private stroke lists are read by reflection, and saved brush
 * preferences, signature files and page overlays are checked.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.host;
import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.pageImage;
import static com.zenvetec.jetscan.TestSupport.resetDeviceInfo;
import static com.zenvetec.jetscan.TestSupport.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galdatec.painter.ColorPickerDialog;
import com.galdatec.painter.PainterView;
import com.galdatec.painter.SettingsDlg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drawing on a page, the brush settings, new signatures and adding a signature, each started from
 * the page view's menu on a document that AppSession makes. The pages are 640 x 800 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawSignTest {
    Activity host;
    PageActivity pageActivity;
    ScanPage page;
    /**
     * The intent of the last screen open() started; receiveResult needs this same intent so
     * PageActivity treats the result as an answer to it.
     */
    Intent started;

    @Before
    public void setUp() throws Exception {
        resetDeviceInfo();
        AppSession.setInstance(null);
        host = host();

        // One blank image serves as both pages, so the two pages start out the same.
        File image = pageImage(640, 800, java.awt.Color.WHITE, g -> { });
        AppSession.startNewDocument(host, image.getPath(), false, "Common");
        AppSession doc = AppSession.getInstance();
        doc.addPageFromFile(image.getPath(), false);
        doc.save();
        // The document is saved first, then reopened from disk, as the page view would open it.
        AppSession.openDocument(host, "Common", doc.dirName);
        pageActivity = Robolectric.buildActivity(PageActivity.class).setup().get();
        idle();
        page = AppSession.getInstance().getPage(0);
    }

    // ---- helpers ----

    /** Opens the screen that the page view's menu item starts. */
    <T extends Activity> T open(Activity from, int item, Class<T> screen) {
        // The menu item is clicked on the shadow, so the test checks what the item starts without
        // a real menu.
        shadowOf(from).clickMenuItem(item);
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from the recorded intent, so the screen gets the extras its caller sent.
        T a = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return a;
    }

    static void touch(View v, long down, int action, float[]... pts) {
        // Uses the shared down time with the current time as the event time; each array is one
        // pointer's (x, y).
        TestSupport.touch(v, down, SystemClock.uptimeMillis(), action, pts);
    }

    /** One finger from (x0, y0) to (x1, y1) in four steps. */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        // Four equal moves, so 100,100 to 200,150 passes through 125,112.5, 150,125, 175,137.5 and
        // 200,150.
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, new float[]{x0, y0});
        for (int s = 1; s <= 4; s++)
            touch(v, down, MotionEvent.ACTION_MOVE, new float[]{x0 + (x1 - x0) * s / 4, y0 + (y1 - y0) * s / 4});
        touch(v, down, MotionEvent.ACTION_UP, new float[]{x1, y1});
        idle();
    }

    static PainterView painterView(DrawActivity a) {
        // The painter view is the first child of the viewLayout container.
        return (PainterView) ((RelativeLayout) a.findViewById(R.id.viewLayout)).getChildAt(0);
    }

    static List<?> strokes(PainterView v, String list) throws Exception {
        // The lists are private fields, read by their names "drawing" and "drawingBU".
        Field f = PainterView.class.getDeclaredField(list);
        f.setAccessible(true);
        return (List<?>) f.get(v);
    }

    static float scale(View v) {
        float[] m = new float[9];
        ((android.widget.ImageView) v).getImageMatrix().getValues(m);
        // The horizontal scale of the image matrix, i.e. the current zoom of the shown image.
        return m[Matrix.MSCALE_X];
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // Depth-first, parents before children, so indexes in the result follow the view tree's
        // order.
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /** The user moves a seek bar to a value. */
    static void slide(SeekBar bar, int value) {
        bar.setProgress(value);
        // The listener is called with fromUser true, as a drag by the user would report it, so the
        // dialog stores the value.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, value, true);
    }

    static void assertBounds(float left, float top, float width, float height, RectF r) {
        // Half a pixel of slack absorbs float rounding in the bounds.
        assertEquals(left, r.left, 0.5f);
        assertEquals(top, r.top, 0.5f);
        assertEquals(width, r.width(), 0.5f);
        assertEquals(height, r.height(), 0.5f);
    }

    /** Draws a signature on the new signature screen and confirms it. */
    static NewSignActivity drawSignature(NewSignActivity a) {
        // A 100-pixel horizontal stroke, so the saved signature's size depends only on its length
        // and the brush size.
        stroke(painterView(a), 50, 60, 150, 60);
        shadowOf(a).clickMenuItem(R.id.menu_ok);
        return a;
    }

    // ---- jobs ----

    @Test
    public void drawOnThePage() throws Exception {
        File file = new File(page.getPageImagePath());
        byte[] original = Files.readAllBytes(file.toPath());
        // An old timestamp makes any later write to the page file visible.
        file.setLastModified(1000);

        DrawActivity a = open(pageActivity, R.id.menu_draw, DrawActivity.class);
        PainterView v = painterView(a);
        // The fitted zoom before any pinch, used as the base for the zoom check.
        float fit = scale(v);
        stroke(v, 100, 100, 200, 150);
        assertEquals(1, strokes(v, "drawing").size());

        // A pinch zooms in and leaves no stroke behind.
        long down = SystemClock.uptimeMillis();
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        touch(v, down, MotionEvent.ACTION_DOWN, new float[]{cx - 30, cy});
        // The second pointer goes down at index 1, shifted into the action's pointer-index bits.
        touch(v, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{cx - 30, cy}, new float[]{cx + 30, cy});
        touch(v, down, MotionEvent.ACTION_MOVE, new float[]{cx - 60, cy}, new float[]{cx + 60, cy});
        touch(v, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{cx - 60, cy}, new float[]{cx + 60, cy});
        touch(v, down, MotionEvent.ACTION_UP, new float[]{cx - 60, cy});
        // The fingers spread from 60 to 120 pixels apart, so the zoom doubles.
        assertEquals(2 * fit, scale(v), 0.01f);
        assertEquals(1, strokes(v, "drawing").size());

        // The pen style opens the brush settings.
        shadowOf(a).clickMenuItem(R.id.menu_pen_style);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDlg);
        ShadowDialog.getLatestDialog().dismiss();

        // OK keeps a backup of the page and writes the drawing into its file.
        shadowOf(a).clickMenuItem(R.id.menu_ok);
        // OK ends the screen with RESULT_OK after saving.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(page.hasBackup());
        assertTrue(file.lastModified() > 1000);
        // Page views are tagged with their index as a string; the shown bitmap is held so a reload
        // can be detected.
        ZoomImageView pageView = (ZoomImageView) pageActivity.detailFragment.pagesContainer.findViewWithTag("0");
        Object shown = pageView.imageBitmap;
        // Handing the result back makes PageActivity replace the page's bitmap with a new one.
        shadowOf(pageActivity).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertNotSame(shown, pageView.imageBitmap);

        // Up leaves the page as it is.
        file.setLastModified(1000);
        // A new stroke is drawn, but leaving by Up must not write it.
        a = open(pageActivity, R.id.menu_draw, DrawActivity.class);
        stroke(painterView(a), 100, 100, 200, 150);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The timestamp is still the one set before, so nothing was written.
        assertEquals(1000, file.lastModified());
    }

    @Test
    public void undoAndRedo() throws Exception {
        DrawActivity a = open(pageActivity, R.id.menu_draw, DrawActivity.class);
        PainterView v = painterView(a);
        stroke(v, 100, 100, 200, 150);
        stroke(v, 100, 200, 200, 250);
        shadowOf(a).clickMenuItem(R.id.menu_undo);
        shadowOf(a).clickMenuItem(R.id.menu_undo);
        // The third undo has nothing left to undo.
        shadowOf(a).clickMenuItem(R.id.menu_undo);
        assertEquals(0, strokes(v, "drawing").size());
        // Both undone strokes are kept for redo, so the extra undo did not add anything.
        assertEquals(2, strokes(v, "drawingBU").size());
        shadowOf(a).clickMenuItem(R.id.menu_redo);
        assertEquals(1, strokes(v, "drawing").size());
        // A new stroke drops what could still be redone.
        stroke(v, 100, 300, 200, 350);
        assertEquals(2, strokes(v, "drawing").size());
        // The new stroke clears the redo list.
        assertEquals(0, strokes(v, "drawingBU").size());
    }

    @Test
    public void brushSettings() {
        DrawActivity a = open(pageActivity, R.id.menu_draw, DrawActivity.class);
        shadowOf(a).clickMenuItem(R.id.menu_pen_style);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.marker).performClick();
        // Picking the marker stores brush type 1.
        assertEquals(1, Preferences.getGenBrushType(a, ""));
        slide((SeekBar) settings.findViewById(R.id.brush_size), 7);
        // Slider value 7 becomes marker size 8 (value + 1), and the brush size stays at 10, so the
        // slider edits only the chosen type.
        assertEquals(8, Preferences.getGenMarkerSize(a, ""));
        assertEquals(10, Preferences.getGenBrushSize(a, ""));

        // The preview opens the colour picker, which starts at the marker's colour.
        settings.findViewById(R.id.stroke).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        List<SeekBar> bars = views(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
        // The first bar starts at 60 and the third at 100.
        assertEquals(60, bars.get(0).getProgress());
        assertEquals(100, bars.get(2).getProgress());
        // Bars 0 and 1 take hue and saturation in percent; with the third at 100 the result is
        // HSV(240, 0.5, 1).
        bars.get(0).setProgress(240);
        bars.get(1).setProgress(50);
        views(picker.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        assertFalse(picker.isShowing());
        assertEquals(Color.HSVToColor(new float[]{240, 0.5f, 1}), Preferences.getGenMarkerColor(a, ""));
        // The pen's colour is untouched by editing the marker's.
        assertEquals(0xFF0000FF, Preferences.getGenBrushColor(a, ""));
    }

    @Test
    public void signatureScreenKeepsItsOwnBrushSettings() {
        // The empty suffix holds the page pen's settings and "_sign" the signature pen's.
        Preferences.setGenBrushSize(host, "", 5);
        Preferences.setGenBrushSize(host, "_sign", 25);
        NewSignActivity a = open(pageActivity, R.id.menu_sign, NewSignActivity.class);
        shadowOf(a).clickMenuItem(R.id.menu_pen_style);
        SeekBar size = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.brush_size);
        // A stored size of 25 shows as slider value 24, one less.
        assertEquals(24, size.getProgress());
        slide(size, 11);
        // Slider value 11 is stored as 12 under "_sign" only, and the page pen keeps 5.
        assertEquals(12, Preferences.getGenBrushSize(host, "_sign"));
        assertEquals(5, Preferences.getGenBrushSize(host, ""));
    }

    @Test
    public void newSignature() {
        // OK with nothing drawn writes no file, so the first drawn signature still gets number 1.
        shadowOf(open(pageActivity, R.id.menu_sign, NewSignActivity.class)).clickMenuItem(R.id.menu_ok);   // nothing drawn: nothing kept
        NewSignActivity a = drawSignature(open(pageActivity, R.id.menu_sign, NewSignActivity.class));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("sign_1.png", Preferences.getCurSignature(host));
        // The stroke's bounds, widened by the brush size (10) on each side.
        Point sign = size(new File(host.getFilesDir(), "sign_1.png").getPath());
        // 100 + 2 x 10 wide and 0 + 2 x 10 high.
        assertEquals(120, sign.x);
        assertEquals(20, sign.y);

        // Then the signature is placed.
        shadowOf(pageActivity).receiveResult(started, Activity.RESULT_OK, new Intent());
        // After a new signature is made, PageActivity goes on to placing it.
        assertEquals(AddSignActivity.class.getName(),
                shadowOf(pageActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureFilesAreNumberedAndCycled() throws Exception {
        drawSignature(open(pageActivity, R.id.menu_sign, NewSignActivity.class));
        // Once a signature exists, the same menu item leads to AddSignActivity instead of
        // NewSignActivity.
        AddSignActivity add = open(pageActivity, R.id.menu_sign, AddSignActivity.class);
        drawSignature(open(add, R.id.menu_new_sign, NewSignActivity.class));
        assertEquals("sign_2.png", Preferences.getCurSignature(host));
        // Next moves between the stored files in number order and puts the chosen one on the page.
        shadowOf(add).clickMenuItem(R.id.menu_next_sign);
        assertEquals("sign_1.png", Preferences.getCurSignature(host));
        assertEquals("sign_1.png", page.getOverlay().fileName);
        shadowOf(add).clickMenuItem(R.id.menu_next_sign);
        assertEquals("sign_2.png", Preferences.getCurSignature(host));

        // A freed number is used again.
        assertTrue(new File(host.getFilesDir(), "sign_1.png").delete());
        drawSignature(open(add, R.id.menu_new_sign, NewSignActivity.class));
        // Deleting sign_1.png frees number 1, and the next new signature takes it rather than 3.
        assertEquals("sign_1.png", Preferences.getCurSignature(host));

        // A current signature whose file is gone shows nothing; the next one is then placed.
        shadowOf(add).clickMenuItem(R.id.menu_cancel_sign);
        // The chosen file name is set to one that has no file.
        Preferences.setCurSignature(host, "sign_9.png");
        add = open(pageActivity, R.id.menu_sign, AddSignActivity.class);
        // Without its file the overlay has no bounds, so nothing is drawn.
        assertNull(page.getOverlay().bounds);
        shadowOf(add).clickMenuItem(R.id.menu_next_sign);
        // Next then places a signature at the default spot and size.
        assertBounds(512, 640, 80, 80 / 6f, page.getOverlay().bounds);
    }

    /**
     * Runs at xxhdpi, so finger distances are multiplied by the view's scale s rather than given
     * in fixed pixels.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void addSignature() throws Exception {
        drawSignature(open(pageActivity, R.id.menu_sign, NewSignActivity.class));
        AddSignActivity a = open(pageActivity, R.id.menu_sign, AddSignActivity.class);
        // Signature views are tagged by page index, like the page views.
        SignatureView sv = (SignatureView) AddSignActivity.pager.findViewWithTag("0");
        Signature sign = page.getOverlay();
        // At 80% of the page, its longer side a tenth of the page's longer side.
        assertBounds(512, 640, 80, 80 / 6f, sign.bounds);

        // Pull its bottom-right corner: the top-left stays and the shape is kept.
        float s = scale(sv);
        float[] pts = {sign.bounds.right, sign.bounds.bottom};
        // The corner is mapped from page coordinates to view coordinates, where the touch events
        // are given.
        sv.getImageMatrix().mapPoints(pts);
        long down = SystemClock.uptimeMillis();
        touch(sv, down, MotionEvent.ACTION_DOWN, pts);
        // A pull of 120 page pixels each way grows the width from 80 to 200, and the height
        // follows the 6:1 ratio.
        touch(sv, down, MotionEvent.ACTION_MOVE, new float[]{pts[0] + 120 * s, pts[1] + 120 * s});
        touch(sv, down, MotionEvent.ACTION_UP, new float[]{pts[0] + 120 * s, pts[1] + 120 * s});
        assertBounds(512, 640, 200, 200 / 6f, sign.bounds);
        // Drag it by its middle.
        pts = new float[]{sign.bounds.centerX(), sign.bounds.centerY()};
        sv.getImageMatrix().mapPoints(pts);
        touch(sv, down, MotionEvent.ACTION_DOWN, pts);
        // A drag of -100 and -200 page pixels moves the top-left corner from 512,640 to 412,440.
        touch(sv, down, MotionEvent.ACTION_MOVE, new float[]{pts[0] - 100 * s, pts[1] - 200 * s});
        touch(sv, down, MotionEvent.ACTION_UP, new float[]{pts[0] - 100 * s, pts[1] - 200 * s});
        assertBounds(412, 440, 200, 200 / 6f, sign.bounds);

        // The next page in view gets the signature too; cancel takes them all away.
        AddSignActivity.pager.setCurrentItem(1);
        // Showing page 1 places a signature there at the default spot, not where page 0's was
        // moved.
        idle();
        assertBounds(512, 640, 80, 80 / 6f, AppSession.getInstance().getPage(1).getOverlay().bounds);
        shadowOf(a).clickMenuItem(R.id.menu_cancel_sign);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel removes the overlays from both pages.
        assertNull(page.getOverlay());
        assertNull(AppSession.getInstance().getPage(1).getOverlay());

        // Apply writes the signature into the page.
        File file = new File(page.getPageImagePath());
        // An old timestamp again shows whether applying writes the file.
        file.setLastModified(1000);
        a = open(pageActivity, R.id.menu_sign, AddSignActivity.class);
        assertBounds(512, 640, 80, 80 / 6f, page.getOverlay().bounds);
        shadowOf(a).clickMenuItem(R.id.menu_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Applying writes the signature into the page file and then clears the overlay.
        assertNull(page.getOverlay());
        assertTrue(file.lastModified() > 1000);
    }
}
