/*
 * Static helpers for the scanner's image files, text files, temporary cache paths, screen
 * orientation and a few standard dialogs. Image work goes through BitmapFactory: decodeFile fits a
 * decode to a pixel budget and backs off on OutOfMemoryError, removeExif bakes EXIF rotation into
 * the pixels, and the grey helpers test or flatten colour. Paths from the tmp*File methods point
 * into the activity's external cache directory, and clearCash later empties it of JPEG and PDF
 * files. Most file helpers swallow exceptions, so callers see a failure only as an empty string, a
 * null bitmap or a false return.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class Utils
{
    /**
     * Returns true only if every byte was copied and both streams closed; any I/O error yields
     * false.
     */
    static boolean copyFile(String src, String dst)
    {
        return AppUtils.copyFile(src, dst);
    }

    /**
     * Closes the caller's stream, also on failure, so it cannot be written to afterwards.
     */
    public static boolean copyFile(String src, OutputStream out)
    {
        return AppUtils.copyFileToStream(src, out);
    }

    /**
     * Bakes the EXIF rotation into the pixels. For a 90, 180 or 270 tag the image is decoded,
     * rotated about the origin with filtering, and written over the same file as JPEG at quality
     * 85. The normal orientation and the flipped or transposed orientations leave the file
     * untouched. Any exception or out-of-memory error is swallowed.
     */
    static void removeExif(String strFile)
    {
        try {
            ExifInterface exif = new ExifInterface(strFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            float angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
            if (angle != 0) {
                Matrix m = new Matrix();
                m.postRotate(angle, 0, 0);
                Bitmap bm = BitmapFactory.decodeFile(strFile);
                int dst_width = bm.getWidth();
                int dst_height = bm.getHeight();
                Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, dst_width, dst_height, m, true);
                // The source is recycled as soon as the rotated copy exists, which frees its
                // memory before encoding.
                bm.recycle();
                File file = new File(strFile);
                OutputStream fOut = new FileOutputStream(file);
                try {
                    bm1.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                }
                finally {
                    fOut.close();
                }
            }
        }
        catch (Exception e) {
        }
        catch (OutOfMemoryError e) {
        }
    }

    /**
     * Replaces each reserved character with an underscore, one for one, so the result keeps the
     * input's length; for example "a/b.c" becomes "a_b_c". The dot is in the set, so any extension
     * in the input is flattened too.
     */
    static String normalizeFName(String fName)
    {
        String reservedChars = ".|\\?*<\":>+[]/\'";
        int l = fName.length();
        String ret = "";
        for(int i = 0; i < l; i++) {
            if (reservedChars.indexOf(fName.charAt(i)) == -1) {
                ret += fName.charAt(i);
            }
            else {
                ret += "_";
            }
        }
        return ret;
    }

    /**
     * Overwrites the file with data in the platform default charset; any failure to open or write
     * the file is swallowed.
     */
    static void writeStringToFile(String data, String fileName)
    {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(fileName)));
            try {
                outputStreamWriter.write(data);
            }
            finally {
                outputStreamWriter.close();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads line by line and rejoins the lines with CRLF, so LF, CR or CRLF endings all come back
     * as CRLF, and the last CRLF is then cut; for example "a\nb\n" gives "a\r\nb". A missing or
     * unreadable file yields the empty string.
     */
    static String readStringFromFile(String fileName)
    {
        String ret = "";
        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString+"\r\n");
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
        }
        int ind = ret.lastIndexOf("\r\n");
        if (ind != -1) {
            ret = ret.substring(0, ind);
        }
        return ret;
    }

    static Bitmap decodeFile(String fileName, boolean forView)
    {
        int heapSize = Globals.heapSize() + Globals.heapSizeLarge()/2;
        // The pixel budget scales with Globals.heapSize(): a result of 64 gives 2560*1920 =
        // 4,915,200 pixels.
        int maxSize = Globals.heapSize()*2560*1920/64;
        Bitmap bm1 = null;

        if (forView) maxSize = Math.min(maxSize, Globals.maxTextureSize());

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // This bounds-only pass reads the dimensions without allocating pixels. If the header
        // cannot be read, both dimensions are -1, the product 1 passes the size check, and the
        // null from decodeFile is returned.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opt);
        int w = opt.outWidth;
        int h = opt.outHeight;
        opt.inJustDecodeBounds = false;

        // Small enough: decode at full size, halving the limit on each out-of-memory failure
        while (w*h <= maxSize) {
            try {
                bm1 = BitmapFactory.decodeFile(fileName);
                // An immutable result is copied into a mutable RGB_565 bitmap, at two bytes per
                // pixel, and the original is released.
                if (bm1 != null && !bm1.isMutable()) {
                    Bitmap bm = bm1.copy(Bitmap.Config.RGB_565, true);
                    bm1.recycle();
                    bm1 = bm;
                }
                return bm1;
            }
            catch (Exception e) {
                // Any non-memory exception ends the call with null instead of trying the scaled
                // path.
                return null;
            }
            catch (OutOfMemoryError e) {
                // Halving can drop the budget below w*h, which leaves the loop and moves on to the
                // scaled decode below.
                maxSize = maxSize/2;
            }
        }

        // The linear factor is the square root of the area ratio, so w*h*scale² equals the budget;
        // for example 8,000,000 pixels against a budget of 2,000,000 gives 0.5.
        double scale = Math.sqrt((double)maxSize/(w*h));
        int subsample = 1;
        // Picks the largest power-of-two sample size, at most 16, whose 1/s is still at least
        // scale, so subsampling never shrinks the image below the target; for example scale 0.3
        // stops at 2 because 1/4 < 0.3.
        while (subsample < 16) {
            int s = subsample*2;
            if (1.0f/s < scale) break;
            subsample = s;
        }

        Bitmap bm = null;
        try {
            if (subsample == 1) {
                bm = BitmapFactory.decodeFile(fileName);
            }
            else {
                opt.inSampleSize = subsample;
                bm = BitmapFactory.decodeFile(fileName, opt);
                // With scale 0.3 and subsample 2, the decoded image is half size and the remaining
                // factor becomes 0.6.
                scale = scale * subsample;
            }
        }
        catch (OutOfMemoryError e) {
            // Running out of memory during the decode itself returns null without a retry.
            return null;
        }

        w = bm.getWidth();
        h = bm.getHeight();
        boolean cont = true;
        int atempts = 0;
        Matrix matrix = new Matrix();
        // Makes up to six attempts. Each out-of-memory failure forces a collection and shrinks
        // scale by 20%, so the sixth try uses 0.8^5, about 0.33, of the first scale. If every
        // attempt fails, bm1 stays null.
        while (cont && atempts < 6) {
            matrix.reset();
            // The scale was adjusted for the subsample factor, so the result matches the budget
            // whether or not subsampling took place.
            matrix.postScale((float) scale, (float) scale);
            try {
                bm1 = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
                cont = false;
            } catch (OutOfMemoryError e) {
                bm1 = null;
                System.gc();
                System.runFinalization();
                System.gc();
                cont = true;
                scale = scale * 0.8;
            }
            atempts++;
        }

        // createBitmap can hand back the source itself when no transform is needed, so the decoded
        // bitmap is recycled only when a distinct copy was made.
        if (bm1 != bm) {
            bm.recycle();
        }
        // Callers receive a mutable bitmap. This copy keeps the scaled bitmap's config instead of
        // forcing RGB_565 as the full-size path does.
        if (bm1 != null && !bm1.isMutable()) {
            Bitmap bm2 = bm1.copy(bm1.getConfig(), true);
            bm1.recycle();
            bm1 = bm2;
        }
        System.gc();
        System.runFinalization();
        System.gc();

        return bm1;
    }

    static void deleteRecursive(File fileOrDirectory)
    {
        // Deletes children depth-first before the directory itself, because File.delete fails on a
        // non-empty directory; failed deletions are ignored.
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            }
            fileOrDirectory.delete();
        }
    }

    public static void deleteFolder(String str)
    {
        File f = new File(str);
        if (f.exists()) deleteRecursive(f);
    }

    /**
     * Pins the requested orientation to what the display shows now by combining the rotation with
     * the configuration's portrait or landscape, so the screen stays put until
     * unLockScreenOrientation restores UNSPECIFIED. For example, rotation 90 with a portrait
     * configuration requests reverse portrait, and rotation 270 in landscape requests reverse
     * landscape.
     */
    @SuppressWarnings("deprecation")
    public static void lockScreenOrientation(Activity activity)
    {
        Configuration cfg = activity.getResources().getConfiguration();
        switch (((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    public static void unLockScreenOrientation(Activity activity)
    {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Every rotation branch applies the same test, so the result depends only on whether the
     * configuration orientation is portrait.
     */
    @SuppressWarnings("deprecation")
    public static boolean isPortrait(Activity activity)
    {
        boolean ret;
        Configuration cfg = activity.getResources().getConfiguration();
        switch (((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ret = true;
                else
                    ret = false;
                break;
            case Surface.ROTATION_180:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ret = true;
                else
                    ret = false;
                break;
            case Surface.ROTATION_270:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ret = true;
                else
                    ret = false;
                break;
            default:
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ret = true;
                else
                    ret = false;
                break;
        }
        return ret;
    }

    /**
     * Builds a path in the activity's external cache directory from the given base name; for
     * example s = "page1" gives <cache>/page1.jpg. The file itself is not created here.
     */
    public static String tmpImageFile(Activity activity, String s)
    {
        File f = activity.getExternalCacheDir();
        return f.getPath() + "/" + s + ".jpg";
    }

    /**
     * Zip and text temporary files do not match clearCash's filter, so that cleanup leaves them in
     * place.
     */
    public static String tmpZipFile(Activity activity, String s)
    {
        File f = activity.getExternalCacheDir();
        return f.getPath() + "/" + s + ".zip";
    }

    public static String tmpPdfFile(Activity activity, String s)
    {
        File f = activity.getExternalCacheDir();
        return f.getPath() + "/" + s + ".pdf";
    }

    /**
     * Returns a base name without the extension. It tries docNameN, then "docNameN (1)", "(2)" and
     * so on until no file with ext exists in path; for example, with Doc.pdf and Doc (1).pdf
     * present it returns "Doc (2)". ext must include its dot, and there is no upper bound on
     * attempts.
     */
    public static String uniqueFileName(String path, String docNameN, String ext)
    {
        String ret = docNameN;
        int n = 1;
        while (true) {
            if (!new File(path + "/" + ret + ext).exists()) break;
            ret = docNameN + " (" + Integer.toString(n) + ")";
            n++;
        }
        return ret;
    }

    /**
     * Opens a chooser for a mailto intent addressed to AppConfig.supportEmail. The subject is the
     * app name plus " v." and the versionName, or "???" if the package lookup fails.
     */
    public static void mailToSupport(Activity activity)
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto",AppConfig.supportEmail, null));
        String ver = "???";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            ver = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        String subj = activity.getText(R.string.app_name)+ " v."+ver;
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);

        activity.startActivity(Intent.createChooser(emailIntent, activity.getText(R.string.support)));
    }

    /**
     * Shows a title-less dialog built from R.layout.about with the version text and the support
     * address. Tapping the address calls mailToSupport, which is why activity is final.
     */
    public static void about(final Activity activity)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);

        TextView textView = (TextView)dialog.findViewById(R.id.version);
        String ver = "???";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            ver = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        textView.setText("v."+ver);

        TextView textView1 = (TextView)dialog.findViewById(R.id.email);
        textView1.setText(AppConfig.supportEmail);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailToSupport(activity);
            }
        });

        dialog.show();
    }

    public static void help(Activity activity, String page)
    {
        Intent myIntent = new Intent(activity, HelpActivity.class);
        myIntent.putExtra("com.zenvetec.MDScan.helppage", page);
        activity.startActivity(myIntent);
    }

    public static String tmpTxtFile(Activity activity, String s)
    {
        File f = activity.getExternalCacheDir();
        return f.getPath() + "/" + s + ".txt";
    }

    /**
     * Reads only the header, so no pixels are allocated; an unreadable file yields (-1, -1).
     */
    public static Point getBitmapSize(String path)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return new Point(opt.outWidth, opt.outHeight);
    }

    /**
     * Reads from the stream's current position and advances it, so the same stream can no longer
     * decode the full image from its start.
     */
    public static Point getBitmapSize(FileInputStream fis)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis, null, opt);
        return new Point(opt.outWidth, opt.outHeight);
    }

    public static String resizeBitmapForGL(Activity activity, String path)
    {
        return AppUtils.downscaleImage(activity, path);
    }

    /**
     * Any pixel whose channels differ becomes an opaque grey equal to its green channel; for
     * example 0x80336699 becomes 0xFF666666. Pixels that are already grey keep their alpha. A new
     * ARGB_8888 bitmap is made only if some pixel changed; otherwise, or on any error, the input
     * itself is returned, and the input is never recycled.
     */
    public static Bitmap convertToGrey(Bitmap bm)
    {
        Bitmap bmOut = bm;
        try {
            int w = bm.getWidth();
            int h = bm.getHeight();
            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            int new_pixel;
            int n = w * h;
            boolean needNewBM = false;
            for (int i = 0; i < n; i++) {
                int pixel = pixels[i];

                int R = (pixel >> 16) & 0xff;
                int G = (pixel >>  8) & 0xff;
                int B = (pixel >>  0) & 0xff;

                if (R != G || R != B || G != B) {
                    needNewBM = true;
                    new_pixel = 0xff000000 | (G << 16) | (G << 8) | G;
                    pixels[i] = new_pixel;
                }
            }

            if (needNewBM) {
                bmOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bmOut.setPixels(pixels, 0, w, 0, 0, w, h);
            }
        }
        catch (OutOfMemoryError e) {
            bmOut = bm;
        }
        catch (Exception e ) {
            bmOut = bm;
        }
        return bmOut;
    }

    /**
     * Stops at the first pixel whose red, green and blue differ, and ignores alpha. It first
     * copies all w*h pixels into an int array at 4 bytes each.
     */
    public static boolean isGrey(Bitmap bm)
    {
        boolean ret = true;
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        int n = w * h;
        for (int i = 0; i < n; i++) {
            int pixel = pixels[i];

            int R = (pixel >> 16) & 0xff;
            int G = (pixel >>  8) & 0xff;
            int B = (pixel >>  0) & 0xff;

            if (R != G || R != B || G != B) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Deletes cache files whose lower-cased name contains .jpg or .pdf anywhere, so a name such as
     * x.pdf.txt matches too. The return value sums the sizes measured before deletion, counted
     * even if a delete fails, and is 0 when there is no external cache directory.
     */
    public static long clearCash(Activity activity)
    {
        long size = 0;
        File f = activity.getExternalCacheDir();
        if (f != null) {
            FileFilter ff = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().toLowerCase().contains(".jpg") || file.getName().toLowerCase().contains(".pdf");
                }
            };
            File[] list = f.listFiles(ff);
            if (list != null) {
                int l = list.length;
                for (int i = 0; i < l; i++) {
                    size = size + list[i].length();
                    list[i].delete();
                }
            }
        }
        return size;
    }

    /**
     * Decides from the default locale's language code alone, regardless of country: false for the
     * eleven listed codes, such as ja, ar or vi, and true for all others.
     */
    @SuppressWarnings("deprecation")
    public static boolean canTextInPDF()
    {
        boolean ret = true;
        String locale = java.util.Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ko") || locale.equalsIgnoreCase("zh")
                || locale.equalsIgnoreCase("ar") || locale.equalsIgnoreCase("az") || locale.equalsIgnoreCase("hy")
                || locale.equalsIgnoreCase("bn") || locale.equalsIgnoreCase("el") || locale.equalsIgnoreCase("ka")
                || locale.equalsIgnoreCase("he") || locale.equalsIgnoreCase("vi")
                ) ret = false;

        return ret;
    }

    /**
     * With an empty AppConfig.storeUrl it shows a message with a single OK button. Otherwise Yes
     * opens storeUrl with ACTION_VIEW through the given context, and No just closes the dialog.
     * setCancelable(false) means the back key cannot dismiss either dialog.
     */
    @SuppressWarnings("deprecation")
    public static void notInFreeMessage(final Context cnt)
    {
        if (AppConfig.storeUrl.length() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
            final String str = cnt.getString(R.string.notinfree_ns);
            final String strYes = "OK";
            builder.setMessage(str)
                    .setCancelable(false)
                    .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
            final String str = cnt.getString(R.string.notinfree);
            final String strYes = cnt.getString(R.string.yes);
            final String strNo = cnt.getString(R.string.no);
            builder.setMessage(str)
                    .setCancelable(false)
                    .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppConfig.storeUrl));
                            cnt.startActivity(intent);
                            dialog.cancel();
                        }
                    }).setNegativeButton(strNo, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Constructing an instance runs setDir at once when appOwned is false. When appOwned is true
     * it first shows a non-cancelable confirmation, and setDir runs only after Yes, in the click
     * callback, after the constructor has returned.
     */
    abstract static class SetDirWithOwnedAlert
    {
        public SetDirWithOwnedAlert(final Activity context, boolean appOwned)
        {
            if (!appOwned) {
                setDir(context);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String str = context.getString(R.string.appownedalert);
                String strYes = context.getString(R.string.yes);
                String strNo = context.getString(R.string.no);
                builder.setMessage(str).setCancelable(false)
                        .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                setDir(context);
                                dialog.cancel();
                            }
                        }).setNegativeButton(strNo, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }

        abstract void setDir(final Activity context);
    }
}
