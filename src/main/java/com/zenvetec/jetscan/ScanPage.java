/*
 * Manages one scanned page kept as a folder under a base directory: the camera shot (shot.jpg),
 * the processed page image (page.jpg), a cached thumbnail (icon.jpg), one-step undo and redo
 * copies (bu.jpg, redo.jpg), OCR output (page.txt, page.html, page.ocr) and a 48-byte settings
 * file (page.dat). Constructors either load an existing folder by name or claim the next free
 * PageN folder and copy images into it. Corners, scale, flag, preset and auto-crop live in memory
 * and reach disk only through save(), which savePage calls after it writes page.jpg. runOcr writes
 * the binary page.ocr that addTextToPdf later reads back to place words in a PDF. Most I/O
 * failures are swallowed; the constructors and save() report through DeviceInfo.lastError.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.googlecode.tesseract.android.ResultIterator;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.galdatec.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A scanned page with an associated original image file.
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class ScanPage {
    // Set by createOverlay and refreshed by updateOverlay; flattenOverlay draws it into page.jpg
    // and then clears it.
    Signature overlay = null;
    // Four corner points; the default rectangle runs (0,0), (10000,0), (10000,10000), (0,10000),
    // clockwise from the origin.
    private Point[] corners = new Point[4];
    // Kept as a float in memory but stored as an int in page.dat, so a fractional part does not
    // survive a save and reload (1.5 comes back as 1).
    private float scaleFactor = 0;
    // Stored as an int; isFlagged is true only when the value is exactly 1.
    private int flagged = 0;
    private int preset = 0;
    private int autoCrop = 0;
    // Index 0 holds the word count of the last successful runOcr; index 1 is the cancel flag. The
    // whole array is passed to baseApi.recognize, and runOcr checks index 1 before and after
    // recognition.
    private int[] ocrState = new int[2];
    // Once true, savePage converts every bitmap it writes to grayscale.
    private boolean grey = false;
    // Name of this page.
    private String pageName;
    // The page folder is always baseDir + "/" + pageName; every path getter builds on that.
    private String baseDir;

    private ScanPage() {
    }

    /**
     * Loads a page.
     *
     * @param baseDir  Base directory on the storage.
     * @param pageName Page name.
     */
    public ScanPage(String baseDir, String pageName) {
        // Set when the channel reaches end of file before a buffer is full.
        boolean failed = false;

        this.pageName = pageName;
        this.baseDir = baseDir;

        // Defaults are set before any check, so a page with an empty name or a missing or short
        // page.dat still has a full rectangle.
        corners[0] = new Point(0, 0);
        corners[1] = new Point(10000, 0);
        corners[2] = new Point(10000, 10000);
        corners[3] = new Point(0, 10000);

        // With no name there is no folder to read, so nothing else is loaded.
        if (pageName == null || pageName.length() == 0) {
            DeviceInfo.lastError = ErrorCode.ERROR_FOLDERS;
            return;
        }

        DeviceInfo.lastError = ErrorCode.ERROR_OK;
        // The file holds big-endian ints in this order: four corners as x,y pairs, scale factor,
        // flagged, preset, autoCrop. That makes 48 bytes, the same layout that save() writes.
        File file = new File(this.baseDir + "/" + pageName + "/page.dat");

        // Any exception, such as a missing page.dat, ends loading quietly with the defaults, and
        // lastError stays ERROR_OK.
        try (FileInputStream stream = new FileInputStream(file)) {
            FileChannel channel = stream.getChannel();
            // 32 bytes hold the 4 corners × 2 ints × 4 bytes each.
            ByteBuffer buffer = ByteBuffer.allocate(32);

            // Read corners
            ((Buffer) buffer).position(0);
            // A read may return fewer bytes than asked, so it repeats until the buffer is full; -1
            // means the file ended first.
            while (buffer.remaining() > 0) {
                int bytes = channel.read(buffer);
                if (bytes == -1) {
                    failed = true;
                    break;
                }
            }

            // A file shorter than 32 bytes leaves the default rectangle and a scale of 0.
            if (failed) {
                return;
            }

            ((Buffer) buffer).position(0);
            // ByteBuffer reads big-endian by default, matching what save() writes with putInt.
            for (int i = 0; i < 4; ++i) {
                corners[i] = new Point();
                corners[i].x = buffer.getInt();
                corners[i].y = buffer.getInt();
            }

            // Read scale factor
            buffer = ByteBuffer.allocate(4);
            ((Buffer) buffer).position(0);
            while (buffer.remaining() > 0) {
                int bytes = channel.read(buffer);
                if (bytes == -1) {
                    failed = true;
                    break;
                }
            }

            if (failed) {
                return;
            }

            ((Buffer) buffer).position(0);
            // The stored int becomes the float scale, so a saved value of 2 gives 2.0f.
            scaleFactor = buffer.getInt();

            ((Buffer) buffer).position(0);
            // The same 4-byte buffer is rewound and refilled for each remaining int.
            while (buffer.remaining() > 0) {
                int bytes = channel.read(buffer);
                if (bytes == -1) {
                    failed = true;
                    break;
                }
            }

            // A file that ends after the scale factor still loads, with the page left unflagged
            // and preset and autoCrop at 0.
            if (failed) {
                flagged = 0;
            } else {
                ((Buffer) buffer).position(0);
                flagged = buffer.getInt();

                ((Buffer) buffer).position(0);
                while (buffer.remaining() > 0) {
                    int bytes = channel.read(buffer);
                    if (bytes == -1) {
                        failed = true;
                        break;
                    }
                }

                ((Buffer) buffer).position(0);
                preset = buffer.getInt();

                ((Buffer) buffer).position(0);
                while (buffer.remaining() > 0) {
                    int bytes = channel.read(buffer);
                    if (bytes == -1) {
                        failed = true;
                        break;
                    }
                }

                ((Buffer) buffer).position(0);
                autoCrop = buffer.getInt();
            }

            channel.close();
            stream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new page object and stores it in the given directory.
     *
     * @param baseDir   Base directory.
     * @param shotImage Full size shot image.
     * @param pageImage Skewed and cropped page image.
     * @param corners   Corner points of the page. If null, the default rectangle is used.
     * @param scaleUp   Scale factor stored with the page.
     */
    public ScanPage(String baseDir, String shotImage, String pageImage, Point[] corners, float scaleUp) {

        // Picks the first free PageN folder; pageName stays null if that folder could not be
        // created.
        this.initPageFolder(baseDir);

        if (pageName == null || pageName.length() == 0) {
            DeviceInfo.lastError = ErrorCode.ERROR_FOLDERS;
            return;
        }

        DeviceInfo.lastError = ErrorCode.ERROR_OK;
        // Both images are copied, so the caller's files are not touched or owned by this page.
        String path = this.baseDir + "/" + pageName + "/";
        AppUtils.copyFile(shotImage, path + "shot.jpg");
        AppUtils.copyFile(pageImage, path + "page.jpg");

        // No page.dat is written here; a later save() or savePage() creates it, truncating this
        // scale to an int.
        scaleFactor = scaleUp;

        // Points are copied so later edits to the caller's array do not reach this page. A null
        // entry leaves that slot null; isDefaultCorners and resetCorners refill the array only
        // when slot 0 is null.
        if (corners != null) {
            for (int i = 0; i < 4; ++i) {
                if (corners[i] != null) {
                    this.corners[i] = new Point(corners[i]);
                }
            }
        } else {
            this.corners[0] = new Point(0, 0);
            this.corners[1] = new Point(10000, 0);
            this.corners[2] = new Point(10000, 10000);
            this.corners[3] = new Point(0, 10000);
        }
    }

    /**
     * Restores a page from a saved state: the page folder gives the settings, the state gives the
     * flags and, when set, the text.
     */
    public ScanPage(String baseDir, String pageName, String pageSettings, String pageText, int pageFlags) {
        // The page is loaded from its folder first, then pageFlags replaces the flag read from
        // page.dat; the new flag reaches disk only with the next save.
        this(baseDir, pageName);
        flagged = pageFlags;
        if (pageText != null)
            AppUtils.writeTextFile(pageText, getTextPath());
    }

    /**
     * Creates a new page object by duplicating an existing page object.
     *
     * @param baseDir Base directory.
     * @param src     Page to copy.
     */
    public ScanPage(String baseDir, ScanPage src) {
        // A new PageN folder in baseDir gets copies of src's shot and page images, its corners and
        // its scale. Flag, preset, auto-crop, grey and OCR files start fresh.
        this(baseDir, src.getShotPath(), src.getPageImagePath(), src.corners, src.scaleFactor);
    }

    /**
     * Creates a new page object from a page image.
     *
     * @param baseDir    Base directory.
     * @param src        Image file to copy.
     * @param deleteFile If true the file is deleted after its copy.
     */
    public ScanPage(String baseDir, String src, boolean deleteFile) {

        // Claims a new PageN folder; the default rectangle is set next, since a plain image has no
        // detected corners.
        this.initPageFolder(baseDir);

        corners[0] = new Point(0, 0);
        corners[1] = new Point(10000, 0);
        corners[2] = new Point(10000, 10000);
        corners[3] = new Point(0, 10000);


        if (pageName == null || pageName.length() == 0) {
            DeviceInfo.lastError = ErrorCode.ERROR_FOLDERS;
            return;
        }

        DeviceInfo.lastError = ErrorCode.ERROR_OK;

        // A scale of 0 is what this constructor stores for a page made directly from an image.
        scaleFactor = 0.0f;
        String path = this.baseDir + "/" + pageName + "/";
        AppUtils.copyFile(src, path + "shot.jpg");

        // The shot goes through AppUtils.rotateImageByExif before page.jpg is copied from it, so
        // both files start out identical.
        AppUtils.rotateImageByExif(path + "shot.jpg");

        AppUtils.copyFile(path + "shot.jpg", path + "page.jpg");

        // The source is removed only after both copies have been made.
        if (deleteFile) {
            File file = new File(src);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    // Holds the page image as it was before the last savePage with makeBu, or after a redo; undo
    // restores it.
    private String getBackupPath() {
        return baseDir + "/" + pageName + "/bu.jpg";
    }

    // Holds the page image that undo replaced; redo puts it back.
    private String getRedoPath() {
        return baseDir + "/" + pageName + "/redo.jpg";
    }

    /**
     * Creates a thumbnail bitmap without creating a ScanPage object.
     *
     * @param activity Application Activity.
     * @param project  Project name.
     * @param section  Section name.
     * @param page     Page name.
     * @return Thumbnail or null if this page does not exist in the given path.
     */
    public static Bitmap loadThumbnail(Activity activity, String project, String section, String page) {
        // The trailing slash is needed because makeThumbnail appends file names directly to this
        // path.
        String pageDir = DeviceInfo.getProjectsDir((Context) activity) + "/" + project + "/" + section + "/" + page + "/";
        return makeThumbnail(pageDir);
    }

    // Decodes shot.jpg when original is true and page.jpg otherwise, applies the EXIF rotation,
    // then tries to convert to RGB_565. A missing file, or any exception or OutOfMemoryError in
    // the outer block, gives null.
    private Bitmap getBitmap(boolean original, boolean nocache) {
        Bitmap bitmap;

        try {

            String filepath;
            if (original) {
                filepath = getShotPath();
            } else {
                filepath = getPageImagePath();
            }

            File file = new File(filepath);
            if (!file.exists()) {
                return null;
            }

            bitmap = AppUtils.decodeBitmap(filepath, nocache);

            // A grayscale page image turns on grey, and grey stays on once set. savePage
            // then writes grayscale output.
            if (!original && !grey) {
                grey = AppUtils.isGrayscale(bitmap);
            }

            // Only the three plain rotations are handled; any other orientation value, such as a
            // mirrored one, leaves the angle at 0.
            int orientation;
            float angle = 0.0f;
            try {
                ExifInterface exif = new ExifInterface(filepath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270.0f;
                        break;
                    default:
                        angle = 0.0f;
                }

                if (angle != 0.0f) {
                    // Rotate according to the EXIF orientation.
                    Matrix matrix = new Matrix();
                    // createBitmap with a matrix sizes the result to the rotated bounds, so
                    // turning a 400×300 image by 90 degrees gives 300×400.
                    matrix.postRotate(angle, 0.0f, 0.0f);
                    Bitmap temp;
                    temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = temp;
                }
            } catch (Exception | OutOfMemoryError e) {
                // ignored
            }

            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, so a bitmap already in
            // that format is returned unchanged.
            if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
                return bitmap;
            }

            // If the copy fails for lack of memory, the bitmap keeps its decoded format.
            try {
                Bitmap res = bitmap.copy(Bitmap.Config.RGB_565, true);
                bitmap.recycle();
                bitmap = res;
            } catch (Exception | OutOfMemoryError e) {
                // ignored
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }

        return bitmap;
    }

    /**
     * Initiate the page folder for a new scan page.
     *
     * @param projectPath The base path of the project.
     */
    private void initPageFolder(String projectPath) {

        // Tries Page0, Page1, and so on, and takes the first name with no existing file; if Page0
        // and Page1 exist, the page becomes Page2.
        baseDir = projectPath;

        for (int index = 0; ; ++index) {
            String name = "Page" + Integer.toString(index);
            String path = baseDir + "/" + name;
            File file = new File(path);
            if (!file.exists()) {
                // The loop stops at the first free name whether or not mkdirs succeeds; on failure
                // pageName stays unset and callers report ERROR_FOLDERS.
                if (file.mkdirs()) {
                    pageName = name;
                }
                break;
            }
        }
    }

    // Returns an existing icon.jpg as is. Otherwise it scales page.jpg to fit a square box and
    // caches the result as icon.jpg, so the full image is decoded only once per change.
    private static Bitmap makeThumbnail(String pageDir) {

        final int thumbSize = 128;

        Bitmap bitmap = null;
        String iconPath = pageDir + "icon.jpg";
        File file = new File(iconPath);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(iconPath);
            return bitmap;
        }

        String path = pageDir + "page.jpg";

        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Throwable ignored) {
            return bitmap;
        }

        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The box grows with screen density: at density 2.0 it is (int)(256 + 0.5) = 256 pixels on
        // each side.
        int wd = (int) (thumbSize * DeviceInfo.getDensity() + 0.5f);
        int hd = (int) (thumbSize * DeviceInfo.getDensity() + 0.5f);

        float ratio;
        // Compares the aspect ratios without dividing; the wider side is fitted to the box. A
        // 2000×1000 image in a 256 box gets ratio 0.128 and becomes 256×128.
        if (w * hd > h * wd) {
            ratio = (float) wd / w;
        } else {
            ratio = (float) hd / h;
        }

        Bitmap newbmp = Bitmap.createBitmap((int) (w * ratio), (int) (h * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, (int) (w * ratio), (int) (h * ratio)), paint);

        // The full-size decode is freed once it has been drawn into the smaller bitmap.
        if (bitmap != newbmp) {
            bitmap.recycle();
        }

        // If writing icon.jpg fails, null is returned even though the thumbnail was drawn.
        try {
            FileOutputStream stream = new FileOutputStream(file);
            newbmp.compress(CompressFormat.JPEG, 95, stream);
            stream.close();
        } catch (Exception ignored) {
            newbmp = null;
        }

        return newbmp;
    }

    /**
     * Returns the path to the page.jpg file from the given page description.
     *
     * @param context   Application Context.
     * @param project   Project name.
     * @param section   Section name.
     * @param pageName  Page name.
     * @return Full path to the page image file.
     */
    public static String buildPageJpgPath(Activity context, String project, String section, String pageName) {
        return DeviceInfo.getProjectsDir((Context) context) + "/" + project + "/" + section + "/" + pageName + "/page.jpg";
    }

    /**
     * Reads and returns a string from a file channel.
     *
     * @param channel Channel to read from.
     * @return Read string.
     */

    public static String readText(FileChannel channel) {
        // Reads the format writeName produces: a big-endian int length followed by that many
        // 2-byte chars. It returns null if the stream ends early or an IOException occurs.
        String str = null;

        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            boolean failed = false;
            while (buffer.remaining() > 0) {
                int bytes = channel.read(buffer);
                if (bytes == -1) {
                    failed = true;
                    break;
                }
            }

            if (failed) {
                return null;
            }

            ((Buffer) buffer).position(0);
            int length = buffer.getInt();
            // Each char takes 2 bytes; a stored "Page3" has length 5 and needs 10 more bytes after
            // the 4-byte length.
            buffer = ByteBuffer.allocate(length * 2);

            // The loop stops with null if the stream ends early, like the length read above.
            while (buffer.remaining() > 0) {
                if (channel.read(buffer) == -1) {
                    return null;
                }
            }

            ((Buffer) buffer).position(0);
            char[] chars = new char[length];
            for (int i = 0; i < length; ++i) {
                chars[i] = buffer.getChar();
            }

            str = new String(chars);

        } catch (IOException ignored) {
        }

        return str;
    }

    // Drops the overlay without drawing it into the page image.
    public void clearOverlay() {
        overlay = null;
    }

    // Removes the three files runOcr writes; the in-memory word count in ocrState is not reset.
    public void deleteOcrFiles() {
        //noinspection ResultOfMethodCallIgnored
        new File(getTextPath()).delete();
        //noinspection ResultOfMethodCallIgnored
        new File(getHtmlPath()).delete();
        //noinspection ResultOfMethodCallIgnored
        new File(getOcrPath()).delete();
    }

    // A nonzero value makes runOcr return {0, 0}. runOcr never clears this index, so the caller
    // must set it back to 0 before the next run.
    public void setOcrCancelled(int cancelled) {
        ocrState[1] = cancelled;
    }

    /**
     * Sets the preset and auto-crop choice the page is to be processed with.
     *
     * @param preset   Preset index, as ImageProcessor.typeFromIndex takes it.
     * @param autoCrop Auto-crop flag.
     */
    public void needProcessing(int preset, boolean autoCrop) {
        // Setting a preset also marks the page flagged, and both are stored by the next save().
        flagged = 1;
        this.preset = preset;
        this.autoCrop = autoCrop ? 1 : 0;
    }

    /**
     * Shares this page by sending it to some activity.
     *
     * @param activity Application Activity.
     * @param subject  Subject the receiver may use.
     */
    public void share(Activity activity, String subject) {
        // The page image is copied to a cache file named after the sanitized subject, and that
        // copy is shared.
        final String title = activity.getString(R.string.sendimg);
        String path = AppUtils.getJpgCachePath(activity, AppUtils.sanitizeFileName(subject));
        AppUtils.copyFile(getPageImagePath(), path);
        new ShareDialog(path, "image/jpeg", activity, title, subject);
    }

    // Replaces any earlier overlay without flattening it.
    public void createOverlay(Context context) {
        overlay = new Signature(context, this);
    }

    /**
     * Saves the shot image bitmap to its file.
     *
     * @param bitmap  Bitmap to save.
     * @param quality JPEG quality.
     */
    public synchronized void saveShot(Bitmap bitmap, int quality) {
        // Overwrites shot.jpg; write errors are ignored.
        try {
            FileOutputStream stream = new FileOutputStream(getShotPath());
            bitmap.compress(CompressFormat.JPEG, quality, stream);
            stream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the image bitmap to its file.
     *
     * @param src       Bitmap to save.
     * @param quality   JPEG quality.
     * @param saveThumb Save a thumbnail.
     * @param makeBu    Keep the page image being replaced as the undo backup (bu.jpg) first.
     */
    public synchronized void savePage(Bitmap src, int quality, boolean saveThumb, boolean makeBu) {
        try {
            // The backup is made before the new image is converted and written.
            if (makeBu) {
                saveBackup();
            }

            Bitmap bitmap;
            // Only a grayscale copy made here is recycled later; src always stays with the caller.
            if (grey) {
                bitmap = AppUtils.toGrayscale(src);
            } else {
                bitmap = src;
            }
            // A null conversion result writes nothing, and page.dat and the icon are left as they
            // were.
            if (bitmap != null) {
                FileOutputStream stream = new FileOutputStream(getPageImagePath());
                boolean compressed;
                try {
                    compressed = bitmap.compress(CompressFormat.JPEG, quality, stream);
                } finally {
                    stream.close();
                }
                // When compress reports failure, page.dat is not rewritten and the old icon is
                // kept.
                if (!compressed) {
                    if (bitmap != src) {
                        bitmap.recycle();
                    }
                } else {
                    // The icon is dropped so that makeThumbnail rebuilds it from the new page.jpg.

                    //noinspection ResultOfMethodCallIgnored
                    new File(baseDir + "/" + pageName + "/icon.jpg").delete();

                    File iconFile = new File(baseDir + "/" + pageName + "/icon.jpg");
                    if (iconFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        iconFile.delete();
                    }

                    // This persists corners, scale, flag, preset and auto-crop next to the image
                    // that was just written.
                    save();

                    if (!saveThumb) {
                        if (bitmap != src) {
                            bitmap.recycle();
                        }
                    } else {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();

                        final int thumbSize = 128;

                        // Same fit-in-a-square sizing as makeThumbnail, but the icon is written
                        // here from the bitmap in memory, at quality 85.
                        int wd = (int) (thumbSize * DeviceInfo.getDensity() + 0.5f);
                        int hd = (int) (thumbSize * DeviceInfo.getDensity() + 0.5f);

                        float ratio;
                        if (w * hd > h * wd) {
                            ratio = (float) wd / w;
                        } else {
                            ratio = (float) hd / h;
                        }

                        Bitmap newbmp = Bitmap.createBitmap((int) (w * ratio), (int) (h * ratio), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newbmp);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        paint.setAntiAlias(true);
                        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, (int) (w * ratio), (int) (h * ratio)), paint);

                        // Writing a fresh icon.jpg here means the next makeThumbnail returns it
                        // without decoding page.jpg.
                        stream = new FileOutputStream(iconFile);
                        newbmp.compress(CompressFormat.JPEG, 85, stream);

                        if (newbmp != bitmap) {
                            newbmp.recycle();
                        }

                        stream.close();

                        if (bitmap != src) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    // Reads page.ocr and places each stored word in the PDF. Coordinates are scaled from the page
    // image's pixel size to the rectangle drawCoord gives as x, y, width and height. It does
    // nothing if runOcr has not written page.ocr.
    public void addTextToPdf(PDFWriter writer, int[] drawCoord) {

        File file = new File(getOcrPath());
        if (!file.exists()) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is needed, so bounds-only decoding avoids loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPageImagePath(), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // Read lines
        try (FileInputStream stream = new FileInputStream(file)) {
            FileChannel channel = stream.getChannel();

            ByteBuffer lBuf = ByteBuffer.allocateDirect(8);
            ((Buffer) lBuf).position(0);
            boolean failed = false;
            while (lBuf.remaining() > 0) {
                int bytes = channel.read(lBuf);
                if (bytes == -1) {
                    failed = true;
                    break;
                }
            }

            if (failed) {
                return;
            }

            ((Buffer) lBuf).position(0);
            // The header holds the entry count and then the average confidence, as runOcr writes
            // them at offset 0.
            int nlines = lBuf.getInt();
            // Skip the average confidence.
            lBuf.getInt();

            // Each entry is four bounding-box ints, a char count and that many 2-byte chars.
            for (int i = 0; i < nlines; ++i) {

                ByteBuffer buf = ByteBuffer.allocateDirect(16);

                ((Buffer) buf).position(0);

                failed = false;
                while (buf.remaining() > 0) {
                    int bytes = channel.read(buf);
                    if (bytes == -1) {
                        failed = true;
                        break;
                    }
                }

                // A truncated file ends the loop; the entries read so far stay in the PDF.
                if (failed) {
                    break;
                }

                ((Buffer) buf).position(0);
                int[] boundBox = new int[4];
                for (int j = 0; j < 4; ++j) {
                    boundBox[j] = buf.getInt();
                }

                // Add line to pdf file
                buf = ByteBuffer.allocateDirect(4);
                ((Buffer) buf).position(0);

                failed = false;
                while (buf.remaining() > 0) {
                    int bytes = channel.read(buf);
                    if (bytes == -1) {
                        failed = true;
                        break;
                    }
                }

                if (failed) {
                    break;
                }

                ((Buffer) buf).position(0);
                int len = buf.getInt();

                buf = ByteBuffer.allocateDirect(len * 2);

                ((Buffer) buf).position(0);

                failed = false;

                while (buf.remaining() > 0) {
                    int bytes = channel.read(buf);
                    if (bytes == -1) {
                        failed = true;
                        break;
                    }
                }

                if (failed) {
                    break;
                }

                char[] chr = new char[len];
                ((Buffer) buf).position(0);
                for (int j = 0; j < len; ++j) {
                    chr[j] = buf.getChar();
                }
                String lineStr = new String(chr);
                // The trailing space keeps adjacent words apart in the PDF text.
                lineStr += " ";

                // Transform OCR coordinates in drawCoord coordinates
                boundBox[0] = drawCoord[0] + (boundBox[0] * drawCoord[2]) / imageWidth;
                boundBox[1] = drawCoord[1] + (boundBox[1] * drawCoord[3]) / imageHeight;
                boundBox[2] = drawCoord[0] + (boundBox[2] * drawCoord[2]) / imageWidth;
                boundBox[3] = drawCoord[1] + (boundBox[3] * drawCoord[3]) / imageHeight;

                int x = boundBox[0];
                // Mirrors the box bottom about the centre line of the draw rectangle, dy + dh/2,
                // so a box near the top of the image gets a large y, then raises it by a quarter
                // of the box height. With dy 60, dh 700, top 200 and bottom 240: 120 + 700 - 240 +
                // 10 = 590.
                int y = drawCoord[1] * 2 + drawCoord[3] - boundBox[3] + (boundBox[3] - boundBox[1]) / 4;
                // Font scale comes from the box width per character, trailing space included: a
                // 120-wide box for "word " gives 24, so the scale is 48; Math.max keeps it at
                // least 1.
                int letterSize = (boundBox[2] - boundBox[0]) / lineStr.length();
                int scale = Math.max(1, letterSize * 2);
                writer.addText(x, y, scale, lineStr);
            }

        } catch (Exception ignored) {
        }
    }

    // Writes the page name as an int length and then UTF-16 chars, the format readText reads back.
    // The buffer is 4 bytes plus 2 per char.
    public void writeName(FileChannel channel) throws IOException {

        ByteBuffer buff = ByteBuffer.allocateDirect(pageName.length() * 2 + 4);
        int len = pageName.length();
        buff.putInt(len);
        char[] c = new char[len];
        pageName.getChars(0, len, c, 0);
        for (char aC : c) {
            buff.putChar(aC);
        }
        ((Buffer) buff).position(0);
        channel.write(buff);
    }

    public void setGrey(boolean grey) {
        this.grey = grey;
    }

    // Copies each point, so src must have at least four non-null entries; later edits to src do
    // not reach this page.
    public void setCorners(Point[] src) {
        for (int i = 0; i < 4; ++i) {
            corners[i] = new Point(src[i]);
        }
    }

    public boolean isGrey() {
        return grey;
    }

    /**
     * Runs OCR on this page.
     *
     * @return Word count and avg confidence.
     */
    public int[] runOcr(Activity activity) {
        // Without a language pack nothing runs, and ocrState is left untouched.
        String datapath = OcrLanguages.getFirstPackPath(activity);
        if (datapath == null) {
            return new int[]{0, 0};
        }

        String lang = Preferences.getOcrLanguage(activity);

        // Cleared first so getOcrCount reports 0 unless this run finds words.
        ocrState[0] = 0;

        // A cancel requested before the call stops it before the engine is created.
        if (ocrState[1] != 0) {
            return new int[]{0, 0};
        }

        TessBaseAPI baseApi = new TessBaseAPI();

        baseApi.init(datapath, lang);

        // The page image comes back as RGB_565 from getBitmap; it is converted to ARGB_8888 before
        // being handed to the engine, and if that copy fails the RGB_565 bitmap is used as is.
        Bitmap bitmap = this.getBitmap(false);
        if (bitmap == null) {
            baseApi.end();
            return new int[]{0, 0};
        }

        Bitmap argbBitmap;
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            try {
                argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
            } catch (Exception | OutOfMemoryError e) {
                // ignored
                argbBitmap = bitmap;
            }
        } else {
            argbBitmap = bitmap;
        }

        baseApi.setImage(argbBitmap);
        baseApi.recognize(ocrState);

        // A cancel during recognition discards the result, and no OCR files are written.
        if (ocrState[1] != 0) {
            baseApi.end();
            return new int[]{0, 0};
        }

        String text = baseApi.getUTF8Text();

        if (text.length() == 0) {
            baseApi.end();
            return new int[]{0, 0};
        }

        // Plain text and the hOCR of page 0 are written before the word loop, so they exist even
        // when no entries are counted below.
        AppUtils.writeTextFile(text, getTextPath());
        AppUtils.writeTextFile(baseApi.getHOCRText(0), getHtmlPath());

        // Calculate average confidence.
        ResultIterator iter = baseApi.getResultIterator();
        if (iter == null) {
            baseApi.end();
            return new int[]{0, 0};
        }

        iter.begin();
        // Entries start at byte 8; the first 8 bytes are kept for the count and average
        // confidence, which are known only after the loop.
        float avgConfidence = 0;
        int wordIndex = 0;
        File filename = new File(getOcrPath());
        FileOutputStream stream = null;
        FileChannel channel = null;
        try {
            stream = new FileOutputStream(filename);
            channel = stream.getChannel();
            channel.position(8);
        } catch (Exception ignored) {
        }

        do {
            // Each iterator element at level 3 gives one text entry and its bounding box.
            String p = iter.getUTF8Text(3);
            int[] boundBox = iter.getBoundingBox(3);

            int len = p.length();

            // Write the entry to the ocr file. Only non-empty entries are counted and summed into
            // the confidence.
            if (channel != null && len > 0) {
                ++wordIndex;
                avgConfidence += iter.confidence(3);
                // 16 bytes of box, 4 of length, then 2 per char: "scan" takes 28 bytes.
                ByteBuffer buf = ByteBuffer.allocateDirect(4 * 4 + 4 + len * 2);
                for (int j = 0; j < 4; ++j) {
                    buf.putInt(boundBox[j]);
                }
                buf.putInt(len);
                char[] c = new char[len];
                p.getChars(0, len, c, 0);
                for (char aC : c) {
                    buf.putChar(aC);
                }
                ((Buffer) buf).position(0);
                try {
                    channel.write(buf);
                } catch (IOException ignored) {
                    // ignored
                }
            }
        } while (iter.next(3));

        // Sum divided by the number of counted entries: confidences 90 and 80 give 85.
        avgConfidence /= wordIndex;

        if (channel != null) {
            try {
                // Goes back to write the header: the int count and the float average. addTextToPdf
                // uses the count and skips the second value.
                channel.position(0);
                ByteBuffer buf = ByteBuffer.allocateDirect(4 + 4);
                buf.putInt(wordIndex);
                buf.putFloat(avgConfidence);
                ((Buffer) buf).position(0);

                channel.write(buf);
                channel.force(false);
                channel.close();
                stream.flush();
                stream.close();
            } catch (IOException ignored) {
                // ignored
            }
        }

        // With no counted entries the result is {0, 0}, although page.txt, page.html and page.ocr
        // have already been written.
        if (wordIndex == 0) {
            baseApi.end();
            return new int[]{0, 0};
        }

        baseApi.end();

        ocrState[0] = wordIndex;

        // The average is truncated to an int for the result.
        return new int[]{wordIndex, (int) avgConfidence};
    }

    // Synchronized public access to the page image; decoding, rotation and RGB_565 handling are in
    // the private overload.
    public synchronized Bitmap getBitmap(boolean nocache) {
        return this.getBitmap(false, nocache);
    }

    // Only an existing overlay is reloaded; none is created here.
    public void updateOverlay(Context context) {
        if (overlay != null) {
            overlay.reload(context, this);
        }
    }

    /**
     * Saves this page to its filesystem path.
     *
     * @return true if the file was written.
     */
    public boolean save() {
        // Returns false when there is no page name or any write throws. Otherwise page.dat is
        // rewritten whole.
        boolean failed = false;

        if (pageName == null || pageName.length() == 0) {
            DeviceInfo.lastError = ErrorCode.ERROR_FOLDERS;
            return false;
        }

        DeviceInfo.lastError = ErrorCode.ERROR_OK;
        File filename = new File(baseDir + "/" + pageName + "/page.dat");
        try {
            FileOutputStream stream = new FileOutputStream(filename);
            FileChannel channel = stream.getChannel();

            // 48 bytes: eight corner ints followed by scale, flagged, preset and autoCrop, read
            // back in the same order by the loading constructor.
            ByteBuffer buff = ByteBuffer.allocateDirect(48);
            for (int i = 0; i < 4; ++i) {
                buff.putInt(corners[i].x);
                buff.putInt(corners[i].y);
            }

            // The cast truncates toward zero: a scale of 2.7 is stored as 2.
            buff.putInt((int) scaleFactor);
            buff.putInt(flagged);
            buff.putInt(preset);
            buff.putInt(autoCrop);

            ((Buffer) buff).position(0);
            channel.write(buff);
            channel.close();
            stream.flush();
            stream.close();
        } catch (Exception ignored) {
            failed = true;
        }

        return !failed;
    }

    /**
     * Returns the file size.
     *
     * @return The file size or 0 if the file does not exist.
     */
    public long getPageFileSize() {
        // Measures page.jpg only, not the shot or other files in the folder.
        String path = baseDir + "/" + pageName + "/page.jpg";
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        } else {
            return file.length();
        }
    }

    /**
     * Returns the shot bitmap.
     *
     * @return The shot bitmap or null if the file does not exist.
     */
    public Bitmap getShotBitmap(boolean nocache) {
        // Decodes shot.jpg with the same EXIF rotation and RGB_565 conversion used for the page
        // image.
        return this.getBitmap(true, false);
    }

    // Draws the overlay bitmap scaled into overlay.bounds on the page image, writes page.jpg at
    // the preferred JPEG quality, drops the icon so it is rebuilt, and clears the overlay. It
    // bypasses savePage, so no backup is taken, no grayscale conversion is applied and page.dat is
    // not rewritten. On any Throwable the overlay is kept.
    public void flattenOverlay(Context context) {
        if (overlay == null) {
            return;
        }

        try {
            Bitmap bitmap = getBitmap(false);
            Bitmap bmSignature = overlay.decodeBitmap();
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(bmSignature, new Rect(0, 0, bmSignature.getWidth(), bmSignature.getHeight()), overlay.bounds, paint);


            OutputStream stream = new FileOutputStream(new File(getPageImagePath()));
            //noinspection ResultOfMethodCallIgnored
            bitmap.compress(CompressFormat.JPEG, Preferences.getJpegQuality(context), stream);
            stream.flush();
            stream.close();

            //noinspection ResultOfMethodCallIgnored
            new File(baseDir + "/" + pageName + "/icon.jpg").delete();

            overlay = null;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Creates a thumbnail of the page.
     *
     * @return The thumbnail, or null if it could not be created.
     */
    public Bitmap getThumbnail() {
        // Uses the cached icon.jpg when present, otherwise builds it from page.jpg.
        return makeThumbnail(baseDir + "/" + pageName + "/");
    }

    void setFlagged(boolean flagged) {
        this.flagged = flagged ? 1 : 0;
    }

    public String getPageImagePath() {
        return baseDir + "/" + pageName + "/page.jpg";
    }

    public String getShotPath() {
        return baseDir + "/" + pageName + "/shot.jpg";
    }

    public String getTextPath() {
        return baseDir + "/" + pageName + "/page.txt";
    }

    public String getHtmlPath() {
        return baseDir + "/" + pageName + "/page.html";
    }

    public String getOcrPath() {
        return baseDir + "/" + pageName + "/page.ocr";
    }

    // Shows MB from 1 MiB upward, otherwise KB, with 0.009 added before rounding to two places:
    // 512000 bytes gives 500.01KB. String.format uses the default locale, so the decimal separator
    // can be a comma.
    String getSizeLabel() {
        long size = getPageFileSize();
        final int KB = 1024;
        final int MB = 1024 * 1024;
        String sizeLabel;
        float mb = (float) size / MB;
        if (mb >= 1.0f) {
            sizeLabel = String.format("%.2fMB", mb + 0.009);
        } else {
            float kb = (float) size / KB;
            sizeLabel = String.format("%.2fKB", kb + 0.009);
        }

        return sizeLabel;
    }

    // Returns the page's own array, so changes made through it alter this page and are stored by
    // the next save.
    public Point[] getCorners() {
        return corners;
    }

    // Removes the whole page folder and then takes this page off the Clipboard.
    public void delete2() {
        AppUtils.deleteFile(baseDir + "/" + pageName);
        Clipboard.removeItem(this);
    }

    // If the corners are missing, it fills in the default rectangle and reports true. Otherwise it
    // is true only when all four points equal the defaults exactly.
    public boolean isDefaultCorners() {
        boolean res = true;
        if (corners == null || corners[0] == null) {
            if (corners == null) {
                corners = new Point[4];
            }
            corners[0] = new Point(0, 0);
            corners[1] = new Point(10000, 0);
            corners[2] = new Point(10000, 10000);
            corners[3] = new Point(0, 10000);
        } else if (corners[0].x != 0 || corners[0].y != 0 ||
                corners[1].x != 10000 || corners[1].y != 0 ||
                corners[2].x != 10000 || corners[2].y != 10000 ||
                corners[3].x != 0 || corners[3].y != 10000) {
            res = false;
        }

        return res;
    }

    // Existing Point objects are changed in place, so an array obtained earlier from getCorners
    // sees the reset.
    public void resetCorners() {
        if (corners == null || corners[0] == null) {
            if (corners == null) {
                corners = new Point[4];
            }
            corners[0] = new Point(0, 0);
            corners[1] = new Point(10000, 0);
            corners[2] = new Point(10000, 10000);
            corners[3] = new Point(0, 10000);
        } else {
            corners[0].x = 0;
            corners[0].y = 0;
            corners[1].x = 10000;
            corners[1].y = 0;
            corners[2].x = 10000;
            corners[2].y = 10000;
            corners[3].x = 0;
            corners[3].y = 10000;
        }
    }

    public boolean isFlagged() {
        return flagged == 1;
    }

    public int getPreset() {
        return preset;
    }

    public boolean isAutoCrop() {
        return autoCrop == 1;
    }

    // Deleting both files first means a fresh edit discards any redo copy, so redo does nothing
    // until the next undo.
    public void saveBackup() {
        deleteBackups();

        AppUtils.copyFile(getPageImagePath(), getBackupPath());
    }

    public boolean hasBackup() {
        return new File(getBackupPath()).exists();
    }

    public boolean hasRedo() {
        return new File(getRedoPath()).exists();
    }

    public void deleteBackups() {
        //noinspection ResultOfMethodCallIgnored
        new File(getBackupPath()).delete();
        //noinspection ResultOfMethodCallIgnored
        new File(getRedoPath()).delete();
    }

    // One level only: with page B and backup A, undo leaves redo B, page A and no backup; a second
    // undo does nothing.
    public void undo() {
        if (!hasBackup()) {
            return;
        }

        AppUtils.copyFile(getPageImagePath(), getRedoPath());
        AppUtils.copyFile(getBackupPath(), getPageImagePath());
        //noinspection ResultOfMethodCallIgnored
        new File(getBackupPath()).delete();

    }

    // Mirror of undo: the current page becomes the backup, redo.jpg becomes the page, and the redo
    // copy is removed.
    public void redo() {
        if (!hasRedo()) {
            return;
        }

        AppUtils.copyFile(getPageImagePath(), getBackupPath());
        AppUtils.copyFile(getRedoPath(), getPageImagePath());
        //noinspection ResultOfMethodCallIgnored
        new File(getRedoPath()).delete();
    }

    // Counted only by runOcr on this object and never read from disk, so a freshly loaded page
    // reports 0.
    public int getOcrCount() {
        return ocrState[0];
    }

    // Returns an empty string when no OCR text has been written.
    public String getOcrText() {
        String path = getTextPath();
        File file = new File(path);
        if (!file.exists()) {
            return "";
        } else {
            return AppUtils.readTextFile(path);
        }
    }

    public Signature getOverlay() {
        return overlay;
    }
}
