/*
 * Static helpers shared by the app's screens: locking and reading screen orientation; decoding,
 * sizing, greying, rotating and downscaling bitmaps within memory and texture limits; copying,
 * reading, writing and deleting files; building paths in the external cache directory; and showing
 * upgrade, about and support dialogs or intents. The class holds no state of its own and reads
 * shared settings from AppConfig. decodeBitmap goes through decodeSampledBitmap, which asks
 * getMaxTextureSize and calculateInSampleSize for the limits before decoding. Most failures are
 * swallowed and reported as null, false, an empty string or the unchanged input.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class AppUtils {
    /**
     * Requests the orientation the screen has now, worked out from the display rotation and the
     * configuration, and returns that constant; unlockOrientation undoes it.
     */
    public static int lockOrientation(Activity activity) {
        int screenOrientation = 0;
        Configuration configuration = activity.getResources().getConfiguration();
        WindowManager wManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation  = wManager.getDefaultDisplay().getRotation();
        // Each case combines the rotation with configuration.orientation, e.g. ROTATION_180 while
        // in landscape requests reverse landscape and ROTATION_270 in portrait requests plain
        // portrait.
        switch (rotation) {
            case Surface.ROTATION_90:
                screenOrientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? 9
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                screenOrientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? 9
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                screenOrientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_0:
            default:
                screenOrientation = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }

        activity.setRequestedOrientation (screenOrientation);
        return screenOrientation;
    }

    /**
     * Hands orientation back to the system after lockOrientation.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Works from the bounds already in options, so it must follow an inJustDecodeBounds decode. It
     * rounds each side's ratio and takes the smaller: 4000x6000 against 2048x2048 gives
     * round(1.95)=2 and round(2.93)=3, so 2, which decodes to 2000x3000. It returns 1 when the
     * image already fits.
     */
    @SuppressWarnings("deprecation")
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns a grey copy, or the same instance when every pixel already has equal red, green and
     * blue, or when reading or allocating fails.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        Bitmap bmpGrayscale = bmpOriginal;
        try {
            int width, height;
            width = bmpOriginal.getWidth();
            height = bmpOriginal.getHeight();

            int[] allpixels = new int[width * height ];
            bmpOriginal.getPixels(allpixels, 0, width, 0, 0, width, height);
            int len = allpixels.length;
            boolean isGreyscale = true;
            // Grey pixels keep their value and alpha, and the others become opaque grey, e.g.
            // 0xFF336699 turns into 0xFF666666. The scan goes on past the first colour pixel
            // because the array is rewritten in place.
            for (int i = 0; i< len; i++) {
                int color = allpixels[i];
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = (color & 0xFF);
                if (r != g || r != b || g != b) {
                    isGreyscale = false;
                    // Opaque grey taken from the green channel
                    allpixels[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
                }
            }
            // A new ARGB_8888 bitmap is allocated only when some pixel changed; the original is
            // not recycled.
            if (!isGreyscale) {
                bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmpGrayscale.setPixels(allpixels, 0, width, 0, 0, width, height);
            }
        } catch (OutOfMemoryError e) {}
        catch (Exception e) {}
        return bmpGrayscale;
    }

    /**
     * Makes a second decodeSampledBitmap attempt when the first returns null; a null result means
     * both attempts failed.
     */
    static Bitmap decodeBitmap(String path, boolean useCache) {
        Bitmap bitmap;
        bitmap = decodeSampledBitmap(path);
        if (bitmap == null) {
            bitmap = decodeSampledBitmap(path);
        }
        return bitmap;
    }

    /**
     * Reads only the image header, so no pixels are allocated; the stream is read from, so
     * decoding the image afterwards needs a fresh stream.
     */
    public static Point getImageSize(InputStream fis) {
        Point imageSize;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis, null, options);
        imageSize = new Point(options.outWidth, options.outHeight);
        return imageSize;
    }

    /**
     * Builds a path in the app's external cache directory with the label unchanged, so one label
     * always maps to the same file.
     */
    public  static String getJpgCachePath(Activity activity, String label) {
        return activity.getExternalCacheDir().getPath() + "/" +  label + ".jpg";
    }

    /**
     * Returns a name, without extension, that is not yet taken in folder: first label, then "label
     * (1)", "label (2)" and so on. ext is appended directly, so it must include its dot, e.g.
     * ".pdf".
     */
    public static String uniqueFileName(String folder, String label, String ext) {
        String fname = label;
        File of;
        int suff = 1;
        do {
            of = new File(folder + "/" + fname + ext);
            if (of.exists()) {
                fname = label + " (" + Integer.toString(suff) + ")";
                suff += 1;
            }
        } while (of.exists());
        return fname;
    }


    /**
     * Returns the largest max-pbuffer width over every EGL config of the default display, never
     * less than 2048; decodeSampledBitmap uses it as the decode limit.
     */
    private static int getMaxTextureSize() {
        // Compute the absolute maximum texture size the device can handle
        int maximumTextureSize = 0;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        // This first call passes no array and only learns how many configs exist, so the second
        // call can fill an array of that size.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] textureSize = new int[1];
        for (int i = 0; i < totalConfigurations[0]; i++) {
            // 12332 is the max pbuffer width attribute
            egl.eglGetConfigAttrib(display, configurationsList[i], 12332, textureSize);
            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }
        // Terminating the display after the queries releases the EGL connection opened by
        // eglInitialize.
        egl.eglTerminate(display);
        // Return the minimum dimension as an error recover, 2048x2048 is a sensible minimum.
        return Math.max(maximumTextureSize, 2048);
    }

    /**
     * Shows either an in-app purchase prompt or an upgrade message. The purchase prompt needs an
     * in-app payment type, a feature id other than 0 and purchase_full, and an activity that is a
     * ValueProvider.
     */
    public static void showUpgradeDialog(Activity activity, final int feature) {
        if ((AppConfig.paymentType == PaymentType.GOOGLE_INAPP ||
              AppConfig.paymentType == PaymentType.SAMSUNG_INAPP)
              && feature != 0 && feature != R.id.purchase_full &&
              activity instanceof ValueProvider) {
            try {
                // The provider's value is cast to the helper type that matches the payment type; a
                // null value skips the prompt, and a value of the wrong type throws and is caught
                // below, so both fall back to the upgrade message.
                final ActivityHooks googleInApp =
                    (AppConfig.paymentType == PaymentType.GOOGLE_INAPP) ?
                            (ActivityHooks) ((ValueProvider) activity).getValue() : null;
                final ToolCapabilities samsungInApp =
                    (AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) ?
                            (ToolCapabilities) ((ValueProvider) activity).getValue() : null;
                if ((googleInApp != null && googleInApp.isAllowed(activity)) ||
                        (samsungInApp != null && samsungInApp.isAvailable(activity))) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    String purchaseFeature = activity.getString(R.string.purchase_feature);
                    String yes = activity.getString(R.string.yes);
                    String no = activity.getString(R.string.no);
                    builder2.setMessage(purchaseFeature)
                            .setCancelable(false)
                            .setPositiveButton(yes, new PurchaseFeatureClickListener(feature, googleInApp, activity, samsungInApp))
                            .setNegativeButton(no, new PurchaseCancelClickListener());
                    AlertDialog alert12 = builder2.create();
                    alert12.show();
                    // Returning here keeps the upgrade message from showing on top of the purchase
                    // prompt.
                    return;
                }
            }  catch (Throwable e) {}
        }
        // With an empty storeUrl only an OK notice is shown; otherwise "yes" goes on through
        // UpgradeClickListener.
        if (AppConfig.storeUrl.length() == 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            String notinfree_ns = activity.getString(R.string.notinfree_ns);
            builder1.setMessage(notinfree_ns)
                    .setCancelable(false)
                    .setPositiveButton("OK", new OkDismissClickListener());
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            String notinfree = activity.getString(R.string.notinfree);
            String yes = activity.getString(R.string.yes);
            String no = activity.getString(R.string.no);
            builder1.setMessage(notinfree)
                    .setCancelable(false)
                    .setPositiveButton(yes, new UpgradeClickListener(activity))
                    .setNegativeButton(no, new NoDismissClickListener());
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory;
     * failed deletes are ignored.
     */
    static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) return;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Bakes the EXIF rotation into the pixels and overwrites the file as JPEG at quality 85. A
     * normal or unknown orientation leaves the file untouched, and any exception or out-of-memory
     * error is swallowed.
     */
    static void rotateImageByExif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            float rotate =
                    orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 :
                            orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 :
                                    orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

            if (rotate != 0) {
                Matrix matrix = new Matrix();
                // The rotation is about the origin, and createBitmap fits the result into new
                // bounds, so a 4000x3000 photo tagged 90 becomes 3000x4000.
                matrix.postRotate(rotate, 0, 0);
                Bitmap source = BitmapFactory.decodeFile(path);
                Bitmap rotateBitmap = Bitmap.createBitmap(source, 0, 0,
                                      source.getWidth(),
                                      source.getHeight(), matrix, true);
                // The source is recycled before writing to free its memory; only rotateBitmap is
                // used after this.
                source.recycle();
                File f = new File(path);
                OutputStream fileOutputStream = new FileOutputStream(f);
                try {
                    rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        catch(Exception e){} catch (OutOfMemoryError error) {}

    }

    /**
     * Returns true when the configuration reports portrait, whatever the display rotation.
     */
    public static boolean isPortrait(Activity activity) {
        boolean portrait;
        Configuration configuration = activity.getResources().getConfiguration();
        WindowManager wManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation  = wManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_0:
            default:
                portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                break;
        }
        return portrait;
    }

    /**
     * Returns false for the listed language codes, compared case-insensitively with the default
     * locale's language, and true for every other language.
     */
    public static boolean isLatinScriptLocale() {
        String language = Locale.getDefault().getLanguage();
        return !(language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko") ||
                 language.equalsIgnoreCase("zh") || language.equalsIgnoreCase("ar") ||
                 language.equalsIgnoreCase("az") || language.equalsIgnoreCase("hy") ||
                 language.equalsIgnoreCase("bn") || language.equalsIgnoreCase("el") ||
                 language.equalsIgnoreCase("ka") || language.equalsIgnoreCase("he") ||
                 language.equalsIgnoreCase("vi"));
    }

    /**
     * Stops at the first pixel whose red, green and blue differ, and ignores alpha. An empty
     * bitmap counts as grey.
     */
    public static boolean isGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        width = bmpOriginal.getWidth();
        height = bmpOriginal.getHeight();

        int[] allpixels = new int[width * height ];
        bmpOriginal.getPixels(allpixels, 0, width, 0, 0, width, height);
        int len = allpixels.length;
        boolean isGreyscale = true;
        for (int i = 0; i< len; i++){
            int color = allpixels[i];
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = (color & 0xFF);
            if (r != g || r != b || g != b) {
                isGreyscale = false;
                break;
            }
        }
        return isGreyscale;
    }

    /**
     * Closes out as well as the input, also when an exception occurs, so callers must not write
     * to out afterwards.
     */
    public static boolean copyFileToStream(String in, OutputStream out) {
        // Copies in 1 KB chunks. It returns true only if the copy and both closes succeed, and
        // false on any exception, including a missing input file.
        boolean ret = false;
        try {
            InputStream fis = null;
            try {
                fis = new FileInputStream(new File(in));

                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // out is closed first, and the nested finally still closes the input if closing
                // out throws.
                try {
                    out.close();
                } finally {
                    if (fis != null) fis.close();
                }
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Copies file in to file out, replacing out. If in cannot be opened, out is never created. It
     * returns false on any exception.
     */
    static boolean copyFile(String in, String out) {
        boolean ret = false;
        try {
            InputStream fis = new FileInputStream(new File(in));
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(out));

                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } finally {
                // fos is still null when the output could not be created; the input is closed in
                // either case.
                try {
                    if (fos != null) fos.close();
                } finally {
                    fis.close();
                }
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getPdfCachePath(Activity activity, String label) {
        return activity.getExternalCacheDir().getPath() + "/" +  label + ".pdf";
    }

    public static String getZipCachePath(Activity activity, String label) {
        return activity.getExternalCacheDir().getPath() + "/" +  label + ".zip";
    }

    public static String getTextCachePath(Activity activity, String label) {
        return activity.getExternalCacheDir().getPath() + "/" +  label + ".txt";
    }

    /**
     * Writes the string name as the whole content of fileName, replacing it, in the platform
     * default charset; returns false if opening or writing fails.
     */
    static boolean writeTextFile(String name, String fileName) {
        boolean ret = false;
        try {
            OutputStreamWriter out =
                new OutputStreamWriter(new FileOutputStream(new File(fileName)));
            try {
                out.write(name);
            } finally {
                out.close();
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Reads all lines, joins them with \r\n and then drops the last \r\n, so "a\nb\n" gives
     * "a\r\nb". It returns "" for an empty or unreadable file.
     */
    static String readTextFile(String fileName) {
        String ret = "";
        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString + "\r\n");
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
        }
        // This also runs on an empty result, where lastIndexOf gives -1 and nothing is cut.
        int i = ret.lastIndexOf("\r\n");
        if (i != -1) {
            ret = ret.substring(0, i);
        }
        return ret;
    }
    /**
     * Opens a mail chooser addressed to AppConfig.supportEmail. The subject is the app name, " v."
     * and the versionName, or "???" if the package lookup fails.
     */
    public static void sendSupportEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",AppConfig.supportEmail, null));

        String version = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                      PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "???";
        }
        intent.putExtra(Intent.EXTRA_SUBJECT,activity.getText(R.string.app_name) + " v." + version);
        activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.support)));
    }

    /**
     * The page name travels under the extra key "com.zenvetec.jetscan.helppage", so the receiver
     * must read it with that same key.
     */
    public static void openHelpPage(Activity activity, String page) {
        Intent intent2= new Intent(activity, HelpActivity.class);
        intent2.putExtra("com.zenvetec.jetscan.helppage", page);
        activity.startActivity(intent2);
    }

    /**
     * Builds a no-title dialog from the about layout and fills in the version and a support
     * address that starts sendSupportEmail when tapped. requestWindowFeature comes before
     * setContentView, as Android requires.
     */
    public static void showAboutDialog(Activity activity) {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.about);
        TextView verTextView = (TextView) d.findViewById(R.id.version);
        String version = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "???";
        }
        verTextView.setText("v." + version);
        TextView emailTextView = (TextView) d.findViewById(R.id.email);
        emailTextView.setText(AppConfig.supportEmail);
        emailTextView.setOnClickListener( new SupportEmailClickListener(activity));
        d.show();
    }

    /**
     * Does nothing for a missing path; a directory is removed with its contents.
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists())
            AppUtils.deleteRecursive(f);
    }

    /**
     * Deletes the top-level files in the external cache directory that CacheFileFilter accepts,
     * and returns their total size in bytes, or 0 when the directory is unavailable. Each size is
     * added before the delete, whether or not the delete succeeds.
     */
    public static long clearCache(Activity activity) {
        long size = 0;
        File cdir = activity.getExternalCacheDir();
        if (cdir != null) {
            File[] files = cdir.listFiles(new CacheFileFilter());
            if (files != null) {
                for (File f : files) {
                    size += f.length();
                    f.delete();
                }
            }
        }
        return size;
    }

    /**
     * Replaces each character from the reserved set with '_', e.g. "a/b.pdf" becomes "a_b_pdf", so
     * an extension has to be added after sanitizing.
     */
    static String sanitizeFileName(String name) {
        String ret = "";
        int len = name.length();
        for (int i = 0; i < len; i++) {
            if (".|\\?*<\":>+[]/\'()".indexOf(name.charAt(i)) == -1) {
                ret += name.charAt(i);
            } else {
                ret += "_";
            }
        }
        return ret;
    }

    /**
     * Does the same header-only read as the stream overload, but from a file path.
     */
    public static Point getImageSize(String imagePath) {
        Point imageSize;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageSize = new Point(options.outWidth, options.outHeight);
        return imageSize;
    }

    /**
     * Frees memory, reads the bounds, then decodes to a mutable RGB_565 bitmap, sampled down when
     * the image exceeds the texture limit. It returns null when the file cannot be decoded or
     * memory runs out.
     */
    private static Bitmap decodeSampledBitmap(String imagePath) {
        Bitmap bitmap;
        // Collecting garbage and running finalizers before the large allocation leaves more free
        // heap for the decode.
        System.gc();
        System.runFinalization();
        System.gc();
        int maxTextureSize = getMaxTextureSize();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int inSampleSize = calculateInSampleSize(options, maxTextureSize, maxTextureSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // When no sampling is needed a full-size decode is tried first, e.g. 3000x2000 against a
        // 4096 limit. An out-of-memory error falls through to the sampled decode at 2, which gives
        // 1500x1000; any other exception returns null at once.
        if (inSampleSize == 1) {
            // Falls back to half size below if the full decode runs out of memory
            inSampleSize = 2;
            try {
                Log.d("Try to decode", "1");
                bitmap = BitmapFactory.decodeFile(imagePath);
                // Converts to a mutable RGB_565 copy unless the bitmap already is one; that format
                // uses 2 bytes per pixel against 4 for ARGB_8888. The decoded original is
                // recycled.
                if (bitmap != null && !(bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.RGB_565)) {
                    Bitmap tmpBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                    bitmap.recycle();
                    bitmap = tmpBitmap;
                }
                return bitmap;
            } catch (java.lang.OutOfMemoryError e1) {
            } catch (Exception e) {
                Log.d("Cannot read", e.getLocalizedMessage());
                return null;
            }
        }
        try {
            options.inSampleSize = inSampleSize;
            Log.d("Try to decode", "3");
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap != null && !(bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.RGB_565)) {
                Bitmap tmpBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                bitmap.recycle();
                bitmap = tmpBitmap;
            }
        } catch (java.lang.OutOfMemoryError e1) {
            Log.d("Out of memory", e1.getLocalizedMessage());
            bitmap = null;
        } catch (Exception e) {
            Log.d("Cannot read", e.getLocalizedMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Returns fpname when neither side exceeds 4096. A larger image is decoded with a power-of-two
     * sample that keeps its long side at least 4096, scaled to fit 4096 and saved as tmp.jpg in
     * the cache, and that path is returned; "" means failure.
     */
    public static String downscaleImage(Activity activity, String fpname) {
        String ret = fpname;
        Point size = getImageSize(fpname);
        int maxTextureSize = 4096;
        if (size.x > maxTextureSize || size.y > maxTextureSize) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            while (Math.max(size.x, size.y) / (opt.inSampleSize * 2) >= maxTextureSize) opt.inSampleSize *= 2;
            Bitmap dest;
            try {
                Bitmap src = BitmapFactory.decodeFile(fpname, opt);
                if (src == null) return "";
                float scale = Math.min(((float) maxTextureSize / (float) src.getWidth()), ((float) maxTextureSize / (float) src.getHeight()));
                Matrix m = new Matrix();
                m.reset();
                m.postScale(scale, scale);
                dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
                return "";
            }
            // Every call writes the same tmp.jpg, so a later call replaces the file an earlier
            // result points to.
            String path = AppUtils.getJpgCachePath(activity, "tmp");
            File fp = new File(path);
            try {
                OutputStream fileOutputStream = new FileOutputStream(fp);
                try {
                    dest.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                ret = path;
            } catch (Exception e) {
                ret = "";
            }
        }
        return ret;
    }


}
