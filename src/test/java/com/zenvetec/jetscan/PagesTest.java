/*
 * Robolectric tests build documents through AppSession, save them, reopen them as the document
 * list would, and then drive the pages list and the page view with menu clicks, context actions,
 * synthetic touch gestures and dialog answers. Results are checked mostly by reloading the stored
 * document and measuring its page images, so an edit counts only once it is saved. setUp resets
 * the device info, drops the open session and clears the clipboard, so every test starts with no
 * open document. Helpers wait for the thumbnail loader, run the zoom animation against real time
 * and average pixel colours. Background work is finished with finishTasks or short polling loops
 * before assertions run.
 */
package com.zenvetec.jetscan;

import static com.zenvetec.jetscan.TestSupport.answer;
import static com.zenvetec.jetscan.TestSupport.finishTasks;
import static com.zenvetec.jetscan.TestSupport.host;
import static com.zenvetec.jetscan.TestSupport.idle;
import static com.zenvetec.jetscan.TestSupport.resetDeviceInfo;
import static com.zenvetec.jetscan.TestSupport.size;
import static com.zenvetec.jetscan.TestSupport.touch;
import static com.zenvetec.jetscan.TestSupport.typeIntoDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pages list and the page view with its tools, on documents that AppSession makes. Page i of a
 * test document is 60 + 10 * i pixels wide, so the widths tell the page order.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The host activity serves as the context for AppSession calls and for building intents.
     */
    Activity host;

    @Before
    public void setUp() throws Exception {
        resetDeviceInfo();
        // Dropping the singleton makes openDoc start from an empty session.
        AppSession.setInstance(null);
        Clipboard.clearItems();
        host = host();
    }

    // ---- helpers ----

    static File pageImage(int width) throws Exception {
        // The background (200, 150, 100) has red 100 above blue, which the filter test measures;
        // the 30 by 20 rectangle covers x 10 to 39 and y 30 to 49.
        return TestSupport.pageImage(width, 80, new Color(200, 150, 100), g -> g.fillRect(10, 30, 30, 20));
    }

    /** A document made as a capture makes it, then opened as the document list opens it. */
    String openDoc(String title, int pages) throws Exception {
        // Page 0 is 60 wide and page i is 60 + 10 * i, so three pages give widths 60, 70 and 80.
        AppSession.startNewDocument(host, pageImage(60).getPath(), false, "Common");
        AppSession doc = AppSession.getInstance();
        for (int i = 1; i < pages; i++)
            doc.addPageFromFile(pageImage(60 + 10 * i).getPath(), false);
        doc.setTitle(title);
        // The document is saved and then opened again from storage, so the list works on the
        // stored copy just as after a restart.
        doc.save();
        String dir = doc.dirName;
        AppSession.openDocument(host, "Common", dir);
        return dir;
    }

    static int width(String path) {
        return size(path).x;
    }

    /** Page widths of a document as it is stored. */
    ArrayList<Integer> storedWidths(String dir) {
        // A separate AppSession read from disk shows what was saved, not the state held by the
        // open instance.
        AppSession doc = new AppSession(host, "Common", dir);
        doc.loadPages(doc.readPageNames());
        ArrayList<Integer> w = new ArrayList<Integer>();
        for (int i = 0; i < doc.countPages(); i++)
            w.add(width(doc.getPage(i).getPageImagePath()));
        return w;
    }

    static ArrayList<Integer> widths(Integer... w) {
        ArrayList<Integer> l = new ArrayList<Integer>();
        for (Integer i : w)
            l.add(i);
        return l;
    }

    PagesListActivity openList() {
        Intent i = new Intent(host, PagesListActivity.class);
        // CLEAR_TOP is set on the intent before the activity is built from it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PagesListActivity a = Robolectric.buildActivity(PagesListActivity.class, i).setup().get();
        idle();
        return a;
    }

    static PagesListFragment list(PagesListActivity a) throws Exception {
        PagesListFragment f = (PagesListFragment) a.getSupportFragmentManager().findFragmentById(R.id.page_list);
        // Thumbnails load off the main thread; this waits up to 300 * 10 ms = 3 s for the
        // adapter's loadDone flag, then idles so the posted row updates run.
        for (int i = 0; i < 300 && !f.adapter.loadDone; i++)
            Thread.sleep(10);
        idle();
        return f;
    }

    /** The page view, opened by a tap on a row of the list. */
    PageActivity openPage(int row) throws Exception {
        PagesListActivity a = openList();
        PagesListFragment f = list(a);
        // The tap starts PageActivity, and the test builds that activity from the captured intent.
        shadowOf(f.getListView()).performItemClick(row);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), i.getComponent().getClassName());
        PageActivity p = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        idle();
        return p;
    }

    static ZoomImageView pageView(PageActivity p, int page) {
        // Each page view in the pager is tagged with its page index as a string.
        return (ZoomImageView) p.detailFragment.pagesContainer.findViewWithTag(Integer.toString(page));
    }

    static View row(ListView lv, int pos) {
        idle();
        // getChildAt counts only the visible rows, so the first visible position is subtracted;
        // for example, position 5 with row 3 on top is child 2.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static void contextAction(PagesListFragment f, int pos, int item) {
        ListView lv = f.getListView();
        // The menu info a long press would set is assigned directly before the context item is
        // chosen.
        f.contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row(lv, pos), pos, pos);
        f.onContextItemSelected(new RoboMenuItem(item));
        idle();
    }

    /** Two fingers about the view's centre, from radius r0 to r1 while turning by degrees. */
    static void twoFingers(View v, float r0, float r1, float degrees) {
        // Both fingers start r0 from the centre on opposite sides; the second goes down 10 ms
        // later, ten moves 20 ms apart step the radius and angle evenly to r1 and degrees, then
        // both lift. For r0 60 and r1 140 the finger gap grows from 120 to 280 px.
        float cx = v.getWidth() / 2f;
        float cy = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[][] p = fingers(cx, cy, r0, 0);
        touch(v, down, down, MotionEvent.ACTION_DOWN, p[0]);
        // The pointer index 1 is shifted into the action bits, so this marks the second finger
        // going down.
        touch(v, down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0], p[1]);
        for (int s = 1; s <= 10; s++) {
            p = fingers(cx, cy, r0 + (r1 - r0) * s / 10, degrees * s / 10);
            touch(v, down, down + 10 + 20 * s, MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        touch(v, down, down + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0], p[1]);
        touch(v, down, down + 250, MotionEvent.ACTION_UP, p[0]);
        idle();
    }

    /**
     * Returns two points mirrored about the centre; at 0 degrees they lie on a horizontal line r
     * to each side.
     */
    static float[][] fingers(float cx, float cy, float r, float degrees) {
        double a = Math.toRadians(degrees);
        float dx = (float) (r * Math.cos(a));
        float dy = (float) (r * Math.sin(a));
        return new float[][]{{cx - dx, cy - dy}, {cx + dx, cy + dy}};
    }

    /**
     * Two 50 ms taps at the centre, the second starting 150 ms after the first.
     */
    static void doubleTap(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, new float[]{x, y});
        touch(v, t, t + 50, MotionEvent.ACTION_UP, new float[]{x, y});
        touch(v, t + 150, t + 150, MotionEvent.ACTION_DOWN, new float[]{x, y});
        touch(v, t + 150, t + 200, MotionEvent.ACTION_UP, new float[]{x, y});
    }

    /** Runs the view's zoom animation (timed by the wall clock) to its end. */
    static void animate(ZoomImageView v) throws InterruptedException {
        // The animation follows the wall clock, so each step advances the main looper 17 ms and
        // also sleeps 5 ms of real time; after at most 300 steps the view must be back in
        // TouchState.NONE.
        for (int i = 0; i < 300 && v.state != TouchState.NONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(5);
        }
        assertEquals(TouchState.NONE, v.state);
    }

    /**
     * Each pixel is an ARGB int; the red, green and blue bytes are summed over every pixel and
     * divided by the pixel count, and alpha is ignored.
     */
    static int[] meanRgb(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        long r = 0, g = 0, bl = 0;
        for (int c : px) {
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            bl += c & 0xff;
        }
        return new int[]{(int) (r / px.length), (int) (g / px.length), (int) (bl / px.length)};
    }

    // ---- the pages list ----

    @Test
    public void pagesListOpensSelectsDeletesAndRenames() throws Exception {
        // Four pages with widths 60, 70, 80 and 90.
        String dir = openDoc("Letter", 4);
        PagesListActivity a = openList();
        PagesListFragment f = list(a);
        ListView lv = f.getListView();

        assertEquals(4, lv.getCount());
        // The thumbnail of the last row is loaded too, not only those of the first rows.
        assertNotNull(f.adapter.thumbnails.get(3));
        assertEquals("Letter, 4 " + a.getString(R.string.pages), a.getTitle().toString());

        // A tap opens the page view on that page.
        shadowOf(lv).performItemClick(2);
        assertEquals(PageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The tap also records the tapped row as the session's current page.
        assertEquals(2, AppSession.getCurrentPage());

        // A long press offers a preview of the page.
        contextAction(f, 1, R.id.preview);
        ViewGroup preview = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The preview of row 1 shows page 2, whose image is 70 wide.
        assertEquals(70, ((BitmapDrawable) ((ImageView) preview.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        // Edit mode: a tap selects; select all and none.
        shadowOf(a).clickMenuItem(R.id.menu_edit);
        shadowOf(a).clickMenuItem(R.id.selectall);
        assertEquals(4, f.adapter.countSelected());
        shadowOf(a).clickMenuItem(R.id.selectnone);
        assertEquals(0, f.adapter.countSelected());
        shadowOf(lv).performItemClick(0);
        shadowOf(lv).performItemClick(2);
        // In edit mode the title shows the selected count over the page count.
        assertEquals("Letter, " + a.getString(R.string.selected) + " 2/4", a.getTitle().toString());

        // Re-edit the selected pages: the processing options open.
        shadowOf(a).clickMenuItem(R.id.reedit);
        Dialog reedit = ShadowDialog.getLatestDialog();
        assertTrue(reedit instanceof BatchOptionsDialogFrame);
        reedit.dismiss();

        // Delete the selected pages.
        String gone = AppSession.getInstance().getPage(0).getPageImagePath();
        shadowOf(a).clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(widths(70, 90), storedWidths(dir));
        assertFalse(new File(gone).exists());

        // Delete one page from its context menu.
        shadowOf(a).clickMenuItem(R.id.done);
        // After leaving edit mode, the context delete of row 1 (the 90 page) leaves only 70.
        contextAction(f, 1, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(widths(70), storedWidths(dir));
        assertEquals(1, lv.getCount());

        // Rename the document.
        shadowOf(a).clickMenuItem(R.id.rename);
        typeIntoDialog("Contract");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The new title is read back from storage, not from the open session.
        assertEquals("Contract", AppSession.getDocumentTitle(host, "Common", dir));
        assertTrue(a.getTitle().toString().startsWith("Contract, "));
    }

    @Test
    public void twoPaneShowsThePageBesideTheList() throws Exception {
        // With this layout setting, a tap shows the page in the pager beside the list instead of
        // starting an activity, as the asserts below confirm.
        Preferences.setUiLayout(host, 1);
        openDoc("Letter", 3);
        PagesListActivity a = openList();
        PagesListFragment f = list(a);

        shadowOf(f.getListView()).performItemClick(2);
        idle();
        // The pager moves to row 2 and no page activity is started.
        assertEquals(2, a.detailFragment.pager.getCurrentItem());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a).clickMenuItem(R.id.expand);
        assertEquals(View.GONE, a.findViewById(R.id.page_list).getVisibility());
        shadowOf(a).clickMenuItem(R.id.collapse);
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_list).getVisibility());
    }

    @Test
    public void dragToReorderIsSaved() throws Exception {
        String dir = openDoc("Letter", 3);
        PagesListActivity a = openList();
        PagesListFragment f = list(a);
        shadowOf(a).clickMenuItem(R.id.menu_edit);
        ListView lv = f.getListView();

        // Drag page 1 by its grabber onto the last row.
        View grabber = row(lv, 0).findViewById(R.id.grabber);
        Rect r = new Rect();
        grabber.getDrawingRect(r);
        lv.offsetDescendantRectToMyCoords(grabber, r);
        View last = row(lv, 2);
        // The drop point is the middle of the last row, reached in five moves 40 ms apart; page 60
        // moves to the end, which gives 70, 80, 60.
        float y1 = last.getTop() + last.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(lv, down, down, MotionEvent.ACTION_DOWN, new float[]{r.centerX(), r.centerY()});
        for (int s = 1; s <= 5; s++)
            touch(lv, down, down + 40 * s, MotionEvent.ACTION_MOVE, new float[]{r.centerX(), r.centerY() + (y1 - r.centerY()) * s / 5});
        touch(lv, down, down + 240, MotionEvent.ACTION_UP, new float[]{r.centerX(), y1});
        idle();

        assertEquals(widths(70, 80, 60), storedWidths(dir));
    }

    @Test
    public void swipeDeletesAPage() throws Exception {
        String dir = openDoc("Letter", 3);
        PagesListActivity a = openList();
        PagesListFragment f = list(a);
        ListView lv = f.getListView();

        // Row 1 is swiped from x 60 to 10 px short of the right edge; confirming the delete
        // removes the 70 page and leaves 60 and 80.
        View r = row(lv, 1);
        float y = r.getTop() + r.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(lv, down, down, MotionEvent.ACTION_DOWN, new float[]{60, y});
        for (int s = 1; s <= 5; s++)
            touch(lv, down, down + 40 * s, MotionEvent.ACTION_MOVE, new float[]{60 + (lv.getWidth() - 70) * s / 5f, y});
        touch(lv, down, down + 240, MotionEvent.ACTION_UP, new float[]{lv.getWidth() - 10, y});
        idle();

        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(widths(60, 80), storedWidths(dir));
    }

    @Test
    public void copyPasteAndSplitKeepThePageOrder() throws Exception {
        String dir = openDoc("Letter", 3);
        PagesListActivity a = openList();
        PagesListFragment f = list(a);

        // Copy page 1, paste it after page 3.
        contextAction(f, 0, R.id.copy);
        contextAction(f, 2, R.id.paste);
        assertEquals(widths(60, 70, 80, 60), storedWidths(dir));
        assertEquals(4, f.getListView().getCount());

        // Split pages 2 and 4 into a new document, which becomes the open one.
        shadowOf(a).clickMenuItem(R.id.menu_edit);
        // Rows 1 and 3 (70 and 60) are selected for the split.
        shadowOf(f.getListView()).performItemClick(1);
        shadowOf(f.getListView()).performItemClick(3);
        shadowOf(a).clickMenuItem(R.id.split);
        typeIntoDialog("Part");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The split runs as a background task, which must finish before the new document is read.
        finishTasks();

        // The split document is now the open session, while the source keeps all four stored
        // pages, as the asserts below show.
        AppSession part = AppSession.getInstance();
        assertEquals("Part", part.getTitle());
        assertEquals(widths(70, 60), storedWidths(part.dirName));
        assertEquals("Part", AppSession.getDocumentTitle(host, "Common", part.dirName));
        assertEquals(widths(60, 70, 80, 60), storedWidths(dir));
        // The list now shows the two pages of the new document.
        assertEquals(2, f.getListView().getCount());
    }

    // ---- the page view ----

    @Test
    public void pageViewSwipesAndKeepsTheZoomLimits() throws Exception {
        openDoc("Letter", 3);
        PageActivity p = openPage(1);
        // Row 1 is shown as page 2 of 3, counting from one.
        assertEquals(p.getString(R.string.pagenum) + " 2/3", p.getTitle().toString());
        assertEquals(3, p.detailFragment.pager.getAdapter().getCount());
        ZoomImageView v = pageView(p, 1);
        assertEquals(70, v.imageBitmap.getWidth());

        // Double tap zooms to the maximum, a pinch past it springs back, zooming out stops at 1.
        doubleTap(v);
        animate(v);
        // A double tap ends at maxScale once the animation has run.
        assertEquals(v.maxScale, v.getCurrentZoom(), 0.01);
        // Spreading the fingers from 60 to 140 asks for more than maxScale; after the animation
        // the zoom is back at maxScale.
        twoFingers(v, 60, 140, 0);
        animate(v);
        assertEquals(v.maxScale, v.getCurrentZoom(), 0.01);
        v.zoomTo(0.01, v.viewWidth / 2f, v.viewHeight / 2f, false);
        assertEquals(v.minScale, v.getCurrentZoom(), 0.01);

        // Swipe to the next page.
        p.detailFragment.pager.setCurrentItem(2, false);
        idle();
        assertEquals(p.getString(R.string.pagenum) + " 3/3", p.getTitle().toString());
        assertEquals(2, AppSession.getCurrentPage());
    }

    @Test
    public void rotationIsSavedAndUndone() throws Exception {
        openDoc("Letter", 2);
        PageActivity p = openPage(0);
        ScanPage page = AppSession.getInstance().getPage(0);
        ZoomImageView v = pageView(p, 0);

        // A 90-degree turn of a 60 by 80 page yields an 80-wide image; the rotation is saved off
        // the main thread, so the width is polled for up to 3 s.
        twoFingers(v, 100, 130, 90);
        for (int i = 0; i < 300 && width(page.getPageImagePath()) != 80; i++)
            Thread.sleep(10);
        // The short pause and idle let the save finish its remaining UI updates before the checks.
        Thread.sleep(50);
        idle();
        assertEquals(80, width(page.getPageImagePath()));
        // The backup is kept so that undo can restore the 60-wide image.
        assertTrue(page.hasBackup());

        shadowOf(p).clickMenuItem(R.id.undo);
        assertEquals(60, width(page.getPageImagePath()));
    }

    @Test
    public void filterUndoRedoAndPreset() throws Exception {
        openDoc("Letter", 1);
        PageActivity p = openPage(0);
        ScanPage page = AppSession.getInstance().getPage(0);
        String path = page.getPageImagePath();

        shadowOf(p).clickMenuItem(R.id.grayscale);
        finishTasks();
        // Grey leaves red and blue within 8 of each other, against a gap of 100 in the original
        // background.
        int[] grey = meanRgb(path);
        assertTrue(Math.abs(grey[0] - grey[2]) < 8);
        assertTrue(page.hasBackup());
        // A fresh edit clears redo; undo moves the edit to redo and redo brings it back, each time
        // swapping which of the two flags is set.
        assertFalse(page.hasRedo());

        shadowOf(p).clickMenuItem(R.id.undo);
        int[] colour = meanRgb(path);
        assertTrue(colour[0] - colour[2] > 50);
        assertFalse(page.hasBackup());
        assertTrue(page.hasRedo());

        shadowOf(p).clickMenuItem(R.id.redo);
        grey = meanRgb(path);
        assertTrue(Math.abs(grey[0] - grey[2]) < 8);
        assertTrue(page.hasBackup());
        assertFalse(page.hasRedo());

        // The preset dialog's first entry is black and white.
        shadowOf(p).clickMenuItem(R.id.process_preset);
        AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(presets).clickOnItem(0);
        finishTasks();
        Bitmap bw = BitmapFactory.decodeFile(path);
        // Pixel (20, 40) lies inside the rectangle and must turn dark, while a pixel near the
        // top-right corner is background and must turn white; only the blue byte is checked.
        int c = bw.getPixel(20, 40);
        assertTrue((c & 0xff) < 60);
        c = bw.getPixel(bw.getWidth() - 5, 5);
        assertTrue((c & 0xff) > 200);
    }

    @Test
    public void saveImageHandOffsAndDone() throws Exception {
        String dir = openDoc("Letter", 2);
        PageActivity p = openPage(1);
        ScanPage page = AppSession.getInstance().getPage(1);

        // Save the page image through the system's document picker.
        shadowOf(p).clickMenuItem(R.id.saveimg);
        Intent save = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        // The suggested file name combines the document title and the page number counted from
        // one.
        assertEquals("Letter Page 2.jpg", save.getStringExtra(Intent.EXTRA_TITLE));
        Uri target = Uri.parse("content://docs/saved.jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(p.getContentResolver()).registerOutputStream(target, out);
        shadowOf(p).receiveResult(save, Activity.RESULT_OK, new Intent().setData(target));
        // ISO-8859-1 turns each byte into exactly one char, so comparing the strings compares the
        // raw JPEG bytes.
        assertEquals(new String(Files.readAllBytes(new File(page.getPageImagePath()).toPath()), "ISO-8859-1"),
                out.toString("ISO-8859-1"));

        // Draw, sign, adjust and re-edit open their screens.
        shadowOf(p).clickMenuItem(R.id.menu_draw);
        assertEquals(DrawActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        shadowOf(p).clickMenuItem(R.id.menu_sign);
        assertEquals(NewSignActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        shadowOf(p).clickMenuItem(R.id.adjustment);
        assertEquals(AdjustmentActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        shadowOf(p).clickMenuItem(R.id.menu_reedit);
        assertEquals(SelectAreaActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // Done asks for a name the first time, then goes straight back to the list.
        shadowOf(p).clickMenuItem(R.id.done);
        typeIntoDialog("Final");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Final", AppSession.getDocumentTitle(host, "Common", dir));
        assertEquals(PagesListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Clearing the recorded dialogs lets the null check below show that the second Done opened
        // no dialog.
        ShadowAlertDialog.reset();
        shadowOf(p).clickMenuItem(R.id.done);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(PagesListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adjustmentBrightensThePage() throws Exception {
        openDoc("Letter", 1);
        PageActivity p = openPage(0);
        ScanPage page = AppSession.getInstance().getPage(0);
        // The green mean is taken from the background of 150 plus the rectangle.
        int before = meanRgb(page.getPageImagePath())[1];

        shadowOf(p).clickMenuItem(R.id.adjustment);
        Intent open = shadowOf(p).getNextStartedActivity();
        ActivityController<AdjustmentActivity> ac = Robolectric.buildActivity(AdjustmentActivity.class, open).setup();
        ((SeekBar) ac.get().findViewById(R.id.brightness)).setProgress(140);
        // Turning the device keeps the bars where they were set.
        AdjustmentActivity adj = ac.recreate().get();
        shadowOf(adj).clickMenuItem(R.id.menu_ok);

        assertTrue(adj.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adj).getResultCode());
        // The stored page must be more than 40 brighter in green, with a backup kept for undo.
        assertTrue(meanRgb(page.getPageImagePath())[1] > before + 40);
        assertTrue(page.hasBackup());

        // Back in the page view the page is reloaded.
        shadowOf(p).receiveResult(open, Activity.RESULT_OK, new Intent());
        ZoomImageView v = pageView(p, 0);
        int c = v.imageBitmap.getPixel(v.imageBitmap.getWidth() - 5, 5);
        assertTrue(((c >> 8) & 0xff) > 150 + 40);
    }
}
