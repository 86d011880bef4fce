/*
 * Starts the program the way the launcher or a share or view intent would, with the intent built
 * from system properties. It then prints the tree of visible windows and views and any activities
 * that were started, and saves a PNG when native graphics are active. The custom Runner switches
 * Robolectric to native graphics on x86-64 before the parent runner is built, but only if the mode
 * property was not already set, and it clears that property after the run. start builds the
 * intent, lets posted work run for about a second, and then hands the window list to print and
 * writePng.
 */
package com.zenvetec.jetscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * Starts the program: MainActivity as Android starts it, then prints what the screen holds.
 * Run with: mvn -q test -Dtest=StartProgram [-Dstart.action=android.intent.action.SEND
 * -Dstart.type=image/jpeg -Dstart.file=/path/to/file] [-Dstart.png=target/start.png].
 * Where Robolectric's native graphics load (x86-64), the screen is also written to a PNG.
 */
@RunWith(StartProgram.Runner.class)
public class StartProgram {

    /** Chooses native graphics where the native runtime has a library for this machine. */
    public static class Runner extends RobolectricTestRunner {
        static final String MODE = "robolectric.graphicsMode";
        /**
         * Records whether this runner set the mode, so run clears only a value it set itself.
         */
        static boolean set;

        public Runner(Class<?> testClass) throws InitializationError {
            // chooseGraphics is called as the argument to super, so the property is set before the
            // parent constructor runs.
            super(chooseGraphics(testClass));
        }

        static Class<?> chooseGraphics(Class<?> testClass) {
            String arch = System.getProperty("os.arch", "");
            // amd64 and x86_64 are the two os.arch names JVMs report for x86-64.
            if (System.getProperty(MODE) == null && (arch.equals("amd64") || arch.equals("x86_64"))) {
                System.setProperty(MODE, "NATIVE");
                set = true;
            }
            return testClass;
        }

        @Override
        public void run(RunNotifier notifier) {
            try {
                super.run(notifier);
            } finally {
                if (set) System.clearProperty(MODE);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = TestSupport.freshStart(true);

        Intent intent = new Intent(app, MainActivity.class);
        String action = System.getProperty("start.action");
        String type = System.getProperty("start.type");
        String file = System.getProperty("start.file");
        // The file path is made absolute before it becomes a file URI; without start.file the URI
        // is null.
        Uri uri = file == null ? null : Uri.fromFile(new File(file).getAbsoluteFile());
        // No action means a plain launcher start. SEND puts the URI in EXTRA_STREAM, and
        // SEND_MULTIPLE wraps it in a list, which is empty when no file is given. Any other
        // action, such as VIEW, carries the URI as data together with the type.
        if (action == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else if (action.equals(Intent.ACTION_SEND)) {
            intent.setAction(action).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (uri != null) uris.add(uri);
            intent.setAction(action).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(action).setDataAndType(uri, type);
        }
        System.out.println("Starting " + intent);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Let the licence check and other posted work finish.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of idling with 20 ms sleeps give background work about one second.
            TestSupport.idle();
            Thread.sleep(20);
        }

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View root : windows) {
            if (!root.isShown()) continue;
            System.out.println("Window " + ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
            print(root, "  ");
        }
        Intent next;
        // Drains every intent the activity started, printing each one in order.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            System.out.println("Started " + next);

        writePng(windows);
    }

    /**
     * Prints one line per visible view, indented by depth: the class name, then the resource entry
     * name (or the raw id if the name lookup throws), then the quoted text of a non-empty
     * TextView. A view that is not VISIBLE is skipped together with all its children.
     */
    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            line.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(line);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Draws the activity and, centred on it, each window above it. */
    static void writePng(List<View> windows) {
        // The mode is read from Robolectric's registry, so it reflects whatever the Runner or the
        // caller chose.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No PNG: native graphics do not load on this machine");
            return;
        }
        String path = System.getProperty("start.png", "target/start.png");
        try {
            // The first window sets the bitmap size; an empty list makes get(0) throw, and the
            // catch below reports that.
            View base = windows.get(0);
            Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : windows) {
                if (!root.isShown() || root.getWidth() == 0) continue;
                canvas.save();
                // Each window is centred on the base. For example, a 400x300 dialog on a 1080x1920
                // base is shifted by (1080-400)/2 = 340 and (1920-300)/2 = 810.
                canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            File out = new File(path).getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screen written to " + out);
        } catch (Throwable e) {
            // Catching Throwable means a drawing or writing failure only prints a message, and the
            // test still passes.
            System.out.println("No PNG: " + e);
        }
    }
}
