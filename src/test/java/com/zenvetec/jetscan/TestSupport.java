package com.zenvetec.jetscan;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers the test classes share: a fresh start, the main looper, dialogs, touches and page images. */
final class TestSupport {
    private TestSupport() {
    }

    /** DeviceInfo initializes once per process; each test has fresh storage and preferences, so it may again. */
    static void resetDeviceInfo() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "memoryLimit", -1);
    }

    /**
     * Grants the storage permissions, with camera also the camera permission and a camera, and resets
     * DeviceInfo. Without the camera permission BaseActivity asks for its permissions as it starts.
     */
    static Application freshStart(boolean camera) {
        Application app = RuntimeEnvironment.getApplication();
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        resetDeviceInfo();
        return app;
    }

    /** A plain activity that DeviceInfo is initialized from. */
    static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceInfo.initialize(host);
        return host;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until done holds (background tasks report through the main looper). */
    static void waitFor(long timeoutMillis, long pollMillis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(pollMillis);
        }
    }

    /** Waits for a TaskWithProgress: its background work, then its postprocess on the main thread. */
    static void finishTasks() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof ProgressDialog) || !d.isShowing())
                return;
            Thread.sleep(10);
        }
        fail("task did not finish");
    }

    /** Presses a button of the latest alert dialog. */
    static AlertDialog answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idle();
        return d;
    }

    static void typeIntoDialog(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
    }

    /** A touch of one finger per point {x, y}, down at down, at time t. */
    static void touch(View v, long down, long t, int action, float[]... pts) {
        int n = pts.length;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = pts[i][0];
            pc[i].y = pts[i][1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A JPEG page image in a temporary file: w x h of the background, then draw paints on it, in black at first. */
    static File pageImage(int w, int h, Color background, Consumer<Graphics2D> draw) throws IOException {
        return pageImage(File.createTempFile("page", ".jpg"), w, h, background, draw);
    }

    /** The same, written to file. */
    static File pageImage(File file, int w, int h, Color background, Consumer<Graphics2D> draw) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        draw.accept(g);
        g.dispose();
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** The size of an image file, read from its header. */
    static Point size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new Point(o.outWidth, o.outHeight);
    }
}
