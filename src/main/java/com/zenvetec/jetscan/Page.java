/*
 * Keeps one scanned page as a numbered subfolder of a document folder, holding the camera shot,
 * the edited page image, a cached icon, undo and redo copies, OCR output and a small binary
 * page.dat with crop corners, rotation and pending-processing flags. Constructors either create a
 * fresh "PageN" folder through init or reopen an existing folder by name and read page.dat back,
 * and save writes the same field order that reopening reads. Crop corners live in a
 * 0..CORNERPRECISION space that does not depend on image size, and the rotate methods turn them
 * together with the image. ocr runs Tesseract on the page bitmap and writes text, hOCR and a
 * binary word-box file that addTextLayer later reads to place text into a PDFWriter. Failures
 * mostly set Globals.error or are caught, leaving null, false, zero or empty results.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Every file path is built as docFolder + '/' + dirName + '/' + a fixed file name, so each method
 * depends on both fields being set by a constructor.
 */
public class Page {
    
    /**
     * Holds a name such as "Page3"; it stays null when init cannot create the folder, and
     * constructors then set ERROR_FOLDERS.
     */
    private String dirName; // relative name, does not contain doc folder
    /**
     * The defaults set by the constructors give the order top-left, top-right, bottom-right,
     * bottom-left, and the rotate methods keep that order.
     */
    private Point clipcorners[] = new Point[4]; // coordinates are given in CORNERPRECISION, that will be translated to actual width and height
    /**
     * save writes this as an int, so any fraction is dropped when page.dat is written and read
     * back.
     */
    private float angle = 0; // degrees
    private String docFolder;
    public static final int CORNERPRECISION = 10000;
    private static final String PAGEFNAME = "page.jpg";
    private static final String SHOTFNAME = "shot.jpg";
    private static final String ICONFNAME = "icon.jpg";
    private static final String TEXTFNAME = "page.txt";
    private static final String HOCRFNAME = "page.html";
    private static final String OCRFNAME = "page.ocr";
    private static final String BUFNAME = "bu.jpg";
    private static final String REDOFNAME = "redo.jpg";
    private static final int iconW = 128;
    private static final int iconH = 128;
    /**
     * This field and the next two are written as ints at the end of page.dat; the getters treat
     * only the value 1 as true.
     */
    private int delayedProcessing = 0;
    private int delayedPreset = 0;
    private int delayedAutoCrop = 0;
    /**
     * Index 0 holds the word count of the last OCR run and index 1 a cancel flag; the whole array
     * is handed to tess.recognize.
     */
    private int[] ocrProgress = new int[2];
    /**
     * Stays null until initSignature, and applySignature clears it after a successful apply.
     */
    Signature signature = null;

    /**
     * getBitmap sets this from the page image only while it is false, so once true it stays true;
     * savePageBitmap then converts every saved image to grey.
     */
    private boolean isGrey = false;

    public void setGrey(boolean f) {
        isGrey = f;
    }

    public boolean isGrey() {
        return isGrey;
    }

    /**
     * Probes Page0, Page1, ... and takes the first name that does not exist; with Page0 and Page1
     * present the new folder is Page2, and a gap left by a deleted Page1 is reused before higher
     * numbers. If mkdirs fails, dirName stays null.
     */
    private void init(String docFolder) {
        this.docFolder = docFolder;
        int n = 0;
        while (true) {
            String name = "Page" + Integer.toString(n);
            String str = docFolder + "/" + name;
            File dir = new File(str);
            if (!dir.exists()) {
                break;
            }
            n++;
        }
    
        String name = "Page" + Integer.toString(n);
        String str = docFolder + "/" + name;
        File dir = new File(str);
        if (dir.mkdirs()) {
            dirName = name;
        }
    }
        
    /**
     * Leaves every field at its default, so the four corner slots stay null.
     */
    private Page() {
        return;
    }

    /**
     * Creates a new, empty page folder with full-image corners and angle 0.
     */
    public Page(String docfolder) {
        init(docfolder);

        clipcorners[0] = new Point(0, 0);
        clipcorners[1] = new Point(CORNERPRECISION, 0);
        clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
        clipcorners[3] = new Point(0, CORNERPRECISION);

        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;
            angle = 0;
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
    }

    /**
     * Reopens the folder named dn and reads page.dat, laid out as eight big-endian ints for the
     * corners, one int angle, then up to three optional ints for the delayed-processing flag,
     * preset and auto-crop flag.
     */
    public Page(String docfolder, String dn) {
        dirName = dn;
        docFolder = docfolder;

        clipcorners[0] = new Point(0, 0);
        clipcorners[1] = new Point(CORNERPRECISION, 0);
        clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
        clipcorners[3] = new Point(0, CORNERPRECISION);
        
        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;
            
            File file = new File(docFolder + '/' + dirName + "/page.dat");
       
            try (FileInputStream fIn = new FileInputStream(file)) {
                
                FileChannel fc = fIn.getChannel();
            
                // Reads until all 32 corner bytes arrive, because one channel read may return
                // fewer; hitting the end returns early and keeps the default corners and angle 0.
                ByteBuffer buffer = ByteBuffer.allocate(8*4);
                buffer.position(0);
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1)
                        return;
                }
                buffer.position(0);
                // Corners are stored as x then y for each of the four points, the same order save
                // writes them.
                for (int i = 0; i < 4; i++) {
                    clipcorners[i] = new Point();
                    clipcorners[i].x = buffer.getInt();
                    clipcorners[i].y = buffer.getInt();
                }
                
                // A 4-byte buffer is reused for the angle and each int after it; position(0)
                // before each loop makes it refillable.
                buffer = ByteBuffer.allocate(4);
                buffer.position(0);
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1)
                        return;
                }
                buffer.position(0);
                int l = buffer.getInt();
                angle = l;
                
                // If the file ends right after the angle, delayedProcessing stays 0 and the preset
                // and auto-crop reads are skipped.
                buffer.position(0);
                boolean error = false;
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1) {
                        error = true;
                        break;
                    }
                }
                if (error) {
                    delayedProcessing = 0;
                } else {
                    buffer.position(0);
                    delayedProcessing = buffer.getInt();
                    buffer.position(0);
                    // For preset and auto-crop, reaching the end only stops the loop and the
                    // buffer is still decoded.
                    while (true) {
                        if (buffer.remaining() <= 0)
                            break;
                        if (fc.read(buffer) == -1)
                            break;
                    }
                    buffer.position(0);
                    delayedPreset = buffer.getInt();
                    buffer.position(0);
                    
                    while (true) {
                        if (buffer.remaining() <= 0)
                            break;
                        if (fc.read(buffer) == -1)
                            break;
                    }
                    buffer.position(0);
                    delayedAutoCrop = buffer.getInt();
                }

                fc.close();
                fIn.close();
            }
            catch (Exception e) {
                return;
            }

            
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
    }

    /**
     * Creates a new page folder and fills it from existing shot and page files, taking the given
     * corners and angle; each corner is copied into a new Point, so later edits do not reach the
     * caller's points.
     */
    public Page (String docfolder, String shotfname, String pagefname, Point[] clipcorners, float angle) {
        
        init(docfolder);
        
        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;

            String folder = docFolder + '/' + dirName + '/';
            Utils.copyFile(shotfname, folder + SHOTFNAME);
            Utils.copyFile(pagefname, folder + PAGEFNAME);
            this.angle = angle;

            if (clipcorners != null) {
                for (int i = 0; i < 4; i++) {
                    // A null entry in the given array is skipped, leaving that slot unset.
                    if (clipcorners[i] != null)
                        this.clipcorners[i] = new Point(clipcorners[i]);
                }
            }
            else {
                this.clipcorners[0] = new Point(0, 0);
                this.clipcorners[1] = new Point(CORNERPRECISION, 0);
                this.clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
                this.clipcorners[3] = new Point(0, CORNERPRECISION);
            }
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
    }

    /**
     * Creates a page from one camera image: it is copied to shot.jpg, passed to Utils.removeExif,
     * and that copy is duplicated to page.jpg, so both start the same. With move set, the source
     * file is deleted after copying.
     */
    public Page (String docfolder, String shotfname, boolean move) {
        init(docfolder);

        clipcorners[0] = new Point(0, 0);
        clipcorners[1] = new Point(CORNERPRECISION, 0);
        clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
        clipcorners[3] = new Point(0, CORNERPRECISION);
        
        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;
            angle = 0;

            String folder = docFolder + '/' + dirName + '/';
            Utils.copyFile(shotfname, folder + SHOTFNAME);
            Utils.removeExif(folder + SHOTFNAME);
            Utils.copyFile(folder + SHOTFNAME, folder + PAGEFNAME);
            if (move)
                (new File(shotfname)).delete();
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
    }
    
    /**
     * Replaces both images with the same file and resets corners and angle in memory only;
     * page.dat keeps its old values until save runs.
     */
    public void setNewShot(String fname) {
        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;

            String folder = docFolder + '/' + dirName + '/';
            Utils.copyFile(fname, folder + SHOTFNAME);
            Utils.copyFile(fname, folder + PAGEFNAME);

            clipcorners[0] = new Point(0, 0);
            clipcorners[1] = new Point(CORNERPRECISION, 0);
            clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
            clipcorners[3] = new Point(0, CORNERPRECISION);
            angle = 0;
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
    }

    /**
     * Copies page p into a new folder under docfolder with p's images, corners and angle; the
     * delayed-processing fields are not carried over and start at 0.
     */
    public Page(String docfolder, Page p) {
        this(docfolder, p.getShotFileName(), p.getPageFileName(), p.clipcorners, p.angle);
    }
    
    /**
     * Writes twelve big-endian ints (48 bytes) in the order the reopening constructor reads them:
     * four x,y corner pairs, the angle cast to int (90.7 becomes 90), then delayedProcessing,
     * delayedPreset and delayedAutoCrop. Returns true only when no exception occurs.
     */
    public boolean save() {
        boolean result = false;
        
        if (dirName != null && dirName.length() != 0) {
            Globals.error = Globals.ERROR.ERROR_OK;

            File file = new File(docFolder + '/' + dirName + "/page.dat");
        
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                
                FileChannel fc = fOut.getChannel();
                
                ByteBuffer buffer = ByteBuffer.allocateDirect(12*4);
                for (int i = 0; i < 4; i++) {
                    buffer.putInt(clipcorners[i].x);
                    buffer.putInt(clipcorners[i].y);
                }
                int l = (int)angle;
                buffer.putInt(l);
                
                buffer.putInt(delayedProcessing);

                buffer.putInt(delayedPreset);

                buffer.putInt(delayedAutoCrop);
                
                // The buffer is exactly full after twelve puts, so rewinding to 0 makes all 48
                // bytes available to write.
                buffer.position(0);
                fc.write(buffer);
                
                fc.close();
                
                fOut.flush();
                fOut.close();
                
                result = true;
            }
            catch (Exception e) {
            }
            
        }
        else
            Globals.error = Globals.ERROR.ERROR_FOLDERS;
        return result;
    }

    public String getDirName() { return dirName; }

    /**
     * Writes the folder name as an int length followed by one 2-byte UTF-16 char each; "Page3"
     * takes 4 + 5*2 = 14 bytes, and readName reads the same layout back.
     */
    public void writeName(FileChannel fc) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocateDirect(dirName.length()*2 + 4);
        
        int l = dirName.length();
        buffer.putInt(l);
        char[] buf = new char[l];
        dirName.getChars(0, l, buf, 0);
        for (int i = 0; i < l; i++)
            buffer.putChar(buf[i]);
        buffer.position(0);
        fc.write(buffer);
    }

    /**
     * Reads a name in writeName's layout; it returns null when the length or the chars end early
     * or an IOException occurs.
     */
    public static String readName(FileChannel fc) {
        String result = null;
        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            
             while (true) {
             if (buffer.remaining() <= 0)
             break;
             if (fc.read(buffer) == -1)
             return result;
             }
             buffer.position(0);
             int l = buffer.getInt();
             ByteBuffer buf = ByteBuffer.allocate(l*2);
             // A file cut short inside the name leaves the result null.
             while (true) {
             if (buf.remaining() <= 0)
             break;
             if (fc.read(buf) == -1)
             return result;
             }
             
             buf.position(0);
             char[] name = new char[l];
             for (int i = 0; i < l; i++)
             name[i] = buf.getChar();
             result = new String(name);
        }
        catch (IOException e) {
            // default result = null
        }
        return result;
    }

    /**
     * pagePath must end with '/', since file names are appended directly. A cached icon.jpg is
     * decoded if present; otherwise page.jpg is scaled to fit the icon box, saved as icon.jpg at
     * quality 95 and returned.
     */
    private static Bitmap getPageIcon(String pagePath) {
        String iconFName = pagePath + ICONFNAME;
        
        Bitmap bitmap = null;
        Bitmap bm;
        File icon = new File(iconFName);
        if (icon.exists())
            bitmap = BitmapFactory.decodeFile(iconFName);
        else {
            String pageFName = pagePath + PAGEFNAME;
            
            // The icon box is 128 density-independent pixels, rounded to the nearest pixel; a
            // density of 2.0 gives 256 by 256.
            int iconWW = (int) (iconW * Globals.getDisplayDensity() + 0.5f);
            int iconHH = (int) (iconH * Globals.getDisplayDensity() + 0.5f);

            try {
                bm = BitmapFactory.decodeFile(pageFName);
            } catch (Throwable e) {
                return null;
            }
            if (bm == null)
                return null;

            int w = bm.getWidth();
            int h = bm.getHeight();

            float scale;
            // Compares aspect ratios by cross-multiplying: a 3000x2000 page in a 256x256 box has
            // 3000*256 > 2000*256, so width limits and the icon is 256x170.
            if (w*iconHH > h*iconWW) {
                scale = (float)iconWW / (float) w;
            } else {
                scale = (float)iconHH / (float) h;
            }

            bitmap = Bitmap.createBitmap((int)(w*scale), (int)(h*scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            
            Paint p = new Paint();
            p.setFilterBitmap(true);
            p.setAntiAlias(true);
            Rect src = new Rect(0, 0, w, h);
            Rect dst = new Rect(0, 0, (int)(w*scale), (int)(h*scale));
            canvas.drawBitmap(bm, src, dst, p);

            // Recycling the full-size source right away frees its pixel memory before the icon is
            // written.
            if (bm != bitmap)
                bm.recycle();

            try {
                FileOutputStream fOut = new FileOutputStream(icon);
                
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                fOut.close();
            }
            catch (Exception e) {
                // If the icon cannot be written, null is returned even though it was drawn.
                bitmap = null;
            }
        }
        
        return bitmap;
    }

    /**
     * Builds the page folder path from the app's documents folder and three names, ending with '/'
     * as the private helper needs.
     */
    public static Bitmap getPageIcon(Activity activity, String docfolder, String dir, String pagedir) {
        String str = Globals.docsFolder(activity) + '/' + docfolder + '/' + dir + '/' + pagedir + '/';
        return getPageIcon(str);
    }

    /**
     * Returns the byte length of page.jpg, or 0 when it does not exist.
     */
    public long getSize() {
        String str = docFolder + '/' + dirName + '/' + PAGEFNAME;
        File f = new File(str);
        return (!f.exists()) ? 0 : f.length();
    }

    public Bitmap getPageIcon() {
        String str = docFolder + '/' + dirName + '/';
        return getPageIcon(str);
    }

    public String getPageFileName() { return docFolder + '/' + dirName + '/' + PAGEFNAME; }
    public String getShotFileName() { return docFolder + '/' + dirName + '/' + SHOTFNAME; }
    public String getTextFileName() { return docFolder + '/' + dirName + '/' + TEXTFNAME; }
    public String getHOCRFileName() { return docFolder + '/' + dirName + '/' + HOCRFNAME; }
    public String getOCRFileName() { return docFolder + '/' + dirName + '/' + OCRFNAME; }

    /**
     * Shows at least 1 MiB as MB and anything smaller as KB, both with two decimals. Adding 0.009
     * raises the shown value by almost a hundredth: 1536 bytes is 1.5 KB, becomes 1.509 and prints
     * as "1.51KB". String.format uses the default locale, so the decimal mark may differ.
     */
    String getSizeString() {
        long l = getSize();
        float mb = ((float)l)/1024.0f/1024.0f;
        String sizeText;
        if (mb >= 1.0f) {
            sizeText = String.format("%.2fMB", mb + 0.009);
        } else {
            float kb = ((float)l)/1024.0f;
            sizeText = String.format("%.2fKB", kb + 0.009);
        }
        return sizeText;
    }

    /**
     * Loads shot.jpg or page.jpg through Utils.decodeFile, applies the EXIF orientation and
     * converts to RGB_565. Returns null when the file is missing or any exception or
     * OutOfMemoryError occurs outside the guarded steps.
     */
    private Bitmap getBitmap(boolean shot, boolean forView /* for preview*/) {

        Bitmap bm;
        try {
            String strFile;

            if (shot)
                strFile = getShotFileName();
            else
                strFile = getPageFileName();

            File imgFile = new File(strFile);

            if (!imgFile.exists())
                return null;

            bm = Utils.decodeFile(strFile, forView);

            // Only the page image is tested for grey, and only while isGrey is still false.
            if (!shot && !isGrey)
                isGrey = Utils.isGrey(bm);

            try {
                // check orientation
                ExifInterface exif = new ExifInterface(strFile);
                int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                float angle = 0;
                // Only the three plain rotations are handled; any other orientation value,
                // including mirrored ones, leaves angle at 0 and the bitmap as it is.
                switch (orient) {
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
                    android.graphics.Matrix m = new android.graphics.Matrix();
                    // The rotation pivots on the origin, and createBitmap places the rotated
                    // bounds so the result is not pushed into negative coordinates.
                    m.postRotate(angle, 0, 0);
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
                    bm.recycle();
                    bm = bm1;
                }
            } catch (Exception|OutOfMemoryError e) {
                // do nothing
            }
            
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; if the copy fails, the
            // bitmap is returned in its original format.
            if (bm.getConfig() != Bitmap.Config.RGB_565) {
                try {
                    Bitmap bm1 = bm.copy(Bitmap.Config.RGB_565, true);
                    bm.recycle();
                    bm = bm1;
                }
                catch (Exception |OutOfMemoryError e) {
                    // return uncopied
                }
            }

            return bm;
        }
        catch (Exception|OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Synchronized on this page together with savePageBitmap and saveShotBitmap, so loading the
     * page does not run alongside those writes.
     */
    public synchronized  Bitmap getPageBitmap(boolean forView) {
        return getBitmap(false, forView);
    }

    public Bitmap getShotBitmap(boolean forView) {
        return getBitmap(true, forView);
    }

    /**
     * Returns the internal array itself, so a caller that changes it changes this page's corners.
     */
    public Point[] getCorners() { return clipcorners; }

    /**
     * Deletes the whole page folder, then passes this page to Clipboard.deletePage; dirName and
     * docFolder keep their values afterwards.
     */
    public void removeContent() {
        String str = docFolder + '/' + dirName;
        
        // delete folder recursively
        Utils.deleteFolder(str);

        Clipboard.deletePage(this);
    }

    /**
     * pts must hold at least four non-null points; each is copied, so the page does not share the
     * caller's Point objects.
     */
    public void setCorners(Point[] pts) {
        for (int i = 0; i < 4; i++)
            clipcorners[i] = new Point(pts[i]);
    }
    
    /**
     * Returns true when the corners equal the full-image rectangle. If the array or its first slot
     * is null, it fills in those defaults and also returns true.
     */
    public boolean isCornersReseted() {
        boolean result = true;
        if (clipcorners != null && clipcorners[0] != null) {
            if (clipcorners[0].x != 0 || clipcorners[0].y != 0 ||
                    clipcorners[1].x != CORNERPRECISION || clipcorners[1].y != 0 ||
                    clipcorners[2].x != CORNERPRECISION || clipcorners[2].y != CORNERPRECISION ||
                    clipcorners[3].x != 0 || clipcorners[3].y != CORNERPRECISION)
                result = false;
        }
        else {
            if (clipcorners == null)
                clipcorners = new Point[4];
            clipcorners[0] = new Point(0, 0);
            clipcorners[1] = new Point(CORNERPRECISION, 0);
            clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
            clipcorners[3] = new Point(0, CORNERPRECISION);
        }
        return result;
    }

    /**
     * When corners exist, their Point objects are changed in place, so arrays or points obtained
     * from getCorners see the reset.
     */
    public void resetCorners() {
        if (clipcorners == null || clipcorners[0] == null) {
            if (clipcorners == null)
                clipcorners = new Point[4];
            clipcorners[0] = new Point(0, 0);
            clipcorners[1] = new Point(CORNERPRECISION, 0);
            clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
            clipcorners[3] = new Point(0, CORNERPRECISION);
        }
        else {
            clipcorners[0].x = 0;
            clipcorners[0].y = 0;
            clipcorners[1].x = CORNERPRECISION;
            clipcorners[1].y = 0;
            clipcorners[2].x = CORNERPRECISION;
            clipcorners[2].y = CORNERPRECISION;
            clipcorners[3].x = 0;
            clipcorners[3].y = CORNERPRECISION;
        }
    }

    /**
     * Optionally passes bmIn to Watermark, converts to grey when isGrey is set, writes page.jpg at
     * the given quality, removes icon.jpg, calls save, and if updateIcon is set writes a new icon
     * at quality 85. The caller's bitmap is never recycled here.
     */
    public synchronized void savePageBitmap(Bitmap bmIn, int quality , boolean updateIcon, boolean addWatermark) {
        
        try {
            if (addWatermark) {
                new Watermark(bmIn);
            }
            
            Bitmap bm;
            // A grey copy may be a new bitmap; each later bm != bmIn check makes sure only that
            // copy is recycled.
            if (isGrey)
                bm = Utils.convertToGrey(bmIn);
            else
                bm = bmIn;
            
            if (bm == null)
                return;
            
            FileOutputStream fOut = new FileOutputStream(getPageFileName());
            
            // On a failed compress the early return skips the icon update.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut)) {
                if (bm != bmIn)
                    bm.recycle();
                fOut.close();
                return;
            }
            fOut.close();
            
            // The old icon is removed even when updateIcon is false, so getPageIcon rebuilds it
            // from the new page.jpg instead of showing a stale one.
            File file = new File(docFolder + '/' + dirName + '/' + ICONFNAME);
            file.delete();
            
            file = new File(docFolder + '/' + dirName + '/' + ICONFNAME);
            if (file.exists()) {
                file.delete();
            }

            // Runs on every successful compress, so page.dat matches the current corners and flags
            // whether or not an icon is made.
            save(); // re-save clip coordinates
            
            if (!updateIcon) {
                if (bm != bmIn)
                bm.recycle();
                return;
            }
            
            // save thumbnail
            
            file = new File(docFolder + '/' + dirName + '/' + ICONFNAME);
            
            int w = bm.getWidth();
            int h = bm.getHeight();
            
            // Uses the same sizing rule as the private getPageIcon, so both ways of building an
            // icon give the same dimensions.
            int iconWW = (int) (iconW * Globals.getDisplayDensity() + 0.5f);
            int iconHH = (int) (iconH * Globals.getDisplayDensity() + 0.5f);
           
            float scale;
            if (w*iconHH > h*iconWW) {
                scale = (float)iconWW / (float) w;
            } else {
                scale = (float)iconHH / (float) h;
            }

            Bitmap bmThumb = Bitmap.createBitmap((int)(w*scale), (int)(h*scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmThumb);

            Paint p = new Paint();
            p.setFilterBitmap(true);
            p.setAntiAlias(true);
            Rect src = new Rect(0, 0, w, h);
            Rect dst = new Rect(0, 0, (int)(w*scale), (int)(h*scale));
            canvas.drawBitmap(bm, src, dst, p);
            
            fOut = new FileOutputStream(file);

            bmThumb.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            if (bmThumb != bm)
                bmThumb.recycle();
            fOut.close();
            
            if (bm != bmIn)
                bm.recycle();
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Writes shot.jpg only; the compress result is not checked and the corners are left as they
     * are.
     */
    public synchronized void saveShotBitmap(Bitmap bm, int quality) {
        try {
            FileOutputStream fOut = new FileOutputStream(getShotFileName());

            bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.close();
        }
        catch (Exception e) {
            return;
        }
    }

    public boolean getDelayedProcessing() {
        return delayedProcessing == 1;
    }
    void setDelayedProcessing(boolean f) {
        delayedProcessing = f ? 1 : 0;
    }
    /**
     * Marks the page for later processing with the given preset and auto-crop choice; this lasts
     * only once save writes page.dat.
     */
    public void needProcessing(int preset, boolean autoCrop) {
        delayedProcessing = 1;
        delayedPreset = preset;
        delayedAutoCrop = autoCrop ? 1 : 0;
    }
    public int getDelayedPreset() {
        return delayedPreset;
    }
    public boolean getDelayedAutoCrop() { return delayedAutoCrop == 1; }

    /**
     * Builds the page.jpg path for a page folder without opening a Page.
     */
    public static String getPageBitmapFile(Activity activity, String docfolder, String dir, String pagedir) {
        String str = Globals.docsFolder(activity) + '/' + docfolder + '/' + dir + '/' + pagedir + '/' + PAGEFNAME;
        return str;
    }

    /**
     * Copies page.jpg to a temporary image named after the normalized document name, then opens a
     * ShareDialog for it as image/jpeg.
     */
    public void send(Activity activity, String docName) {
        String fileName = Utils.tmpImageFile(activity, Utils.normalizeFName(docName));

        Utils.copyFile(getPageFileName(), fileName);

        ShareDialog sendPicture = new ShareDialog(fileName, "image/jpeg", activity, activity.getString(R.string.sendimg), docName);
    }

    /**
     * Starts a new one-step history: both undo and redo copies are removed, then the current
     * page.jpg becomes bu.jpg. Call this before changing page.jpg.
     */
    public void updateBU() {
        deleteUndoRedo();
        Utils.copyFile(getPageFileName(), getBUFileName());
    }

    private String getBUFileName() {
        return docFolder + '/' + dirName + '/' + BUFNAME;
    }
    private String getRedoFileName() {
        return docFolder + '/' + dirName + '/' + REDOFNAME;
    }
    /**
     * Undo and redo are available exactly when bu.jpg or redo.jpg exists, so only one step each
     * way is kept.
     */
    public boolean canUndo() {
        return (new File(getBUFileName())).exists();
    }
    public boolean canRedo() {
        return (new File(getRedoFileName())).exists();
    }

    public void deleteUndoRedo() {
        (new File(getBUFileName())).delete();
        (new File(getRedoFileName())).delete();
    }

    /**
     * Trace with bu.jpg = A and page.jpg = B: undo makes redo.jpg = B, page.jpg = A and removes
     * bu.jpg; redo then makes bu.jpg = A, page.jpg = B and removes redo.jpg. Neither step touches
     * icon.jpg.
     */
    public void undo() {
        if (!canUndo())
            return;
        Utils.copyFile(getPageFileName(), getRedoFileName());
        Utils.copyFile(getBUFileName(), getPageFileName());
        (new File(getBUFileName())).delete();
    }
    public void redo() {
        if (!canRedo())
            return;
        Utils.copyFile(getPageFileName(), getBUFileName());
        Utils.copyFile(getRedoFileName(), getPageFileName());
        (new File(getRedoFileName())).delete();
    }

    /**
     * Rotates the shot image by any angle, writes shot.jpg at quality 85 and turns the corners
     * only for 90 or -90; page.jpg is untouched. The source comes from getBitmap, so EXIF rotation
     * is already applied.
     */
    public void rotateShot(int angle) {
        Bitmap source = getBitmap(true, false);

        if (source != null) {
            // Create new matrix object
            Matrix matrix = new Matrix();
            // Setup rotation
            matrix.postRotate(angle);

            // Return new bitmap rotated using matrix
            Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            try {
                FileOutputStream fOut = new FileOutputStream(getShotFileName());

                bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.close();

                if (angle == 90)
                    rotateCornersCW();
                if (angle == -90)
                    rotateCornersCCW();
            } catch (Throwable e) {
                return;
            }
        }
    }

    /**
     * Only 90 (clockwise) and -90 (counter-clockwise) change the corners; any other value does
     * nothing.
     */
    public void rotateCorners(int angle) {
        if (angle == 90)
            rotateCornersCW();
        if (angle == -90)
            rotateCornersCCW();
    }

    /**
     * Each point maps (x, y) to (CORNERPRECISION - y, x), and new corner i takes old corner i-1 so
     * the order stays top-left first. With 10000, old bottom-left (1000, 9000) becomes new
     * top-left (1000, 1000). Missing corners are reset to defaults without rotating.
     */
    private void rotateCornersCW() {
        if (clipcorners == null || clipcorners[0] == null) {
            if (clipcorners == null)
                clipcorners = new Point[4];
            clipcorners[0] = new Point(0, 0);
            clipcorners[1] = new Point(CORNERPRECISION, 0);
            clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
            clipcorners[3] = new Point(0, CORNERPRECISION);
            return;
        }
        
        // The old values are copied first because each new corner reads a neighbour that may
        // already have been overwritten.
        Point old[] = new Point[4];
        for (int i = 0; i < 4; i++)
            old[i] = new Point(clipcorners[i]);

        clipcorners[0].x = CORNERPRECISION - old[3].y;
        clipcorners[0].y = old[3].x;

        clipcorners[1].x = CORNERPRECISION - old[0].y;
        clipcorners[1].y = old[0].x;
        
        clipcorners[2].x = CORNERPRECISION - old[1].y;
        clipcorners[2].y = old[1].x;

        clipcorners[3].x = CORNERPRECISION - old[2].y;
        clipcorners[3].y = old[2].x;
    }

    /**
     * Each point maps (x, y) to (y, CORNERPRECISION - x), and new corner i takes old corner i+1.
     * With 10000, old top-right (9000, 1000) becomes new top-left (1000, 1000).
     */
    private void rotateCornersCCW() {
        if (clipcorners == null || clipcorners[0] == null) {
            if (clipcorners == null)
                clipcorners = new Point[4];
            clipcorners[0] = new Point(0, 0);
            clipcorners[1] = new Point(CORNERPRECISION, 0);
            clipcorners[2] = new Point(CORNERPRECISION, CORNERPRECISION);
            clipcorners[3] = new Point(0, CORNERPRECISION);
            return;
        }
        
        Point old[] = new Point[4];
        for (int i = 0; i < 4; i++)
            old[i] = new Point(clipcorners[i]);

        clipcorners[0].x = old[1].y;
        clipcorners[0].y = CORNERPRECISION - old[1].x;

        clipcorners[1].x = old[2].y;
        clipcorners[1].y = CORNERPRECISION - old[2].x;
        
        clipcorners[2].x = old[3].y;
        clipcorners[2].y = CORNERPRECISION - old[3].x;

        clipcorners[3].x = old[0].y;
        clipcorners[3].y = CORNERPRECISION - old[0].x;
    }
    
    /**
     * Reads ocrProgress[0], which ocr resets to 0 at start and sets to the final word count at the
     * end.
     */
    public int getCurNumWords() {
        return ocrProgress[0];
    }
    /**
     * A non-zero value makes ocr return zeros at its checks before and after recognition; ocr
     * never clears it, so it must be set back to 0 before another run.
     */
    public void setOcrCancel(int n) {
        ocrProgress[1] = n;
    }
    /**
     * Returns {word count, mean confidence cast to int}, or {0, 0} on any early exit: no language
     * pack, cancelled, no page bitmap, empty text, no result iterator, or no words stored. Writes
     * page.txt, page.html and page.ocr along the way.
     */
    public int[] ocr(Activity activity) {
        String path = OcrLanguages.getFirstPackPath(activity);
        if (path == null) {
            return new int[2];
        }
        
        String lang = Prefs.getOcrLanguage(activity);
        
        ocrProgress[0] = 0;
        if (ocrProgress[1] != 0)
            return new int[2];
        
        TessBaseAPI tess = new TessBaseAPI();

        tess.init(path, lang);
        
        Bitmap bm = getPageBitmap(false);
        if (bm == null) {
            tess.end();
            return new int[2];
        }
        // getBitmap returns RGB_565, so a 32-bit copy is made for Tesseract; if that copy fails,
        // the 16-bit bitmap is used.
        if (bm.getConfig() != Bitmap.Config.ARGB_8888) {
            try {
                Bitmap bm1 = bm.copy(Bitmap.Config.ARGB_8888, true);
                bm.recycle();
                bm = bm1;
            }
            catch (Exception|OutOfMemoryError e) {
                // do nothing
            }
        }

        tess.setImage(bm);

        tess.recognize(ocrProgress);
        
        if (ocrProgress[1] != 0) {
            tess.end();
            return new int[2];
        }

        String str = tess.getUTF8Text();
        if (str.length() == 0) {
            tess.end();
            return new int[2];
        }
        // The text and hOCR files are written before the word loop, so they remain even when the
        // method later returns zeros.
        Utils.writeStringToFile(str, getTextFileName());
        
        str = tess.getHOCRText(0);
        Utils.writeStringToFile(str, getHOCRFileName());
        
        ResultIterator iter = tess.getResultIterator();
        if (iter == null) {
            tess.end();
            return new int[2];
        }
        
        iter.begin();
        float conf = 0;
        int level = TessBaseAPI.PageIteratorLevel.RIL_WORD;
        int n = 0;
        FileOutputStream fOut = null;
        File file = new File(getOCRFileName());
        FileChannel fc = null;
        // Skipping 8 bytes reserves a header for the word count and mean confidence, filled in
        // after the loop. If the file cannot be opened, fc stays null, no words are counted and
        // the method returns zeros.
        try {
            fOut = new FileOutputStream(file);
            fc = fOut.getChannel();
            fc.position(8); // first numwords, meanconf
        } catch (Exception e) {
        }
        
        do {
            String strLine = iter.getUTF8Text(level);
            int box[] = iter.getBoundingBox(level);
            
            float f = iter.confidence(level);
            
            // Each word record is four box ints, an int length and the UTF-16 chars, 20 + 2*l
            // bytes, so "Hello" takes 30; empty words are neither stored nor counted.
            int l = strLine.length();

            if (fc != null && l > 0) {
                n++;
                conf += f;
                
                ByteBuffer buffer = ByteBuffer.allocateDirect(4*(4+1)+l*2);
                int i;
                for (i = 0; i < 4; i++)
                    buffer.putInt(box[i]);
                buffer.putInt(l);
                char[] buf = new char[l];
                strLine.getChars(0, l, buf, 0);
                for (i = 0; i < l; i++)
                    buffer.putChar(buf[i]);
                buffer.position(0);
                
                try {
                    fc.write(buffer);
                } catch (IOException e) {
                }
            }
        } while (iter.next(level));

        // Confidence is summed and divided over the words with text only; with n of 0 this gives
        // NaN.
        conf /= (float)n;
        if (fc != null) {
            try {
                // The header written here is an int count and a float mean confidence;
                // addTextLayer reads the count and skips the confidence.
                fc.position(0);
                ByteBuffer buffer = ByteBuffer.allocateDirect(8);
                buffer.putInt(n);
                buffer.putFloat(conf);
                buffer.position(0);
                fc.write(buffer);
                fc.force(false);
                fc.close();
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
            }
        }
        
        if (n == 0) {
            tess.end();
            return new int[2];
        }

        tess.end();
        
        ocrProgress[0] = n;
        // The cast drops the fraction of the mean, so 87.6 is reported as 87.
        return new int[]{n, (int) conf};
    }

    /**
     * Returns an empty string when page.txt does not exist.
     */
    public String getOCRText() {
        String result = "";
        String path = getTextFileName();
        File file = new File(path);
        if (file.exists())
            result = Utils.readStringFromFile(path);
        return result;
    }

    /**
     * Reads page.ocr and scales each word box from page.jpg pixels into boundsNew, used as x
     * offset, y offset, width and height, then passes the word to writer.addText. It stops quietly
     * at the first incomplete record.
     */
    public void addTextLayer(PDFWriter writer, int[] boundsNew) {
        File file = new File(getOCRFileName());
        if (!file.exists())
            return;

        // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPageFileName(), opt);
        int w = opt.outWidth;
        int h = opt.outHeight;

        try (FileInputStream fIn = new FileInputStream(file)) {
            
            FileChannel fc = fIn.getChannel();
            
            ByteBuffer buffer = ByteBuffer.allocateDirect(8);
            buffer.position(0);
            while (true) {
                if (buffer.remaining() <= 0)
                    break;
                if (fc.read(buffer) == -1)
                    return;
            }
            buffer.position(0);
            int num = buffer.getInt();
            buffer.getInt(); // skip mean confidence
            for (int k = 0; k < num; k++) {
                buffer = ByteBuffer.allocateDirect(4*4);
                buffer.position(0);
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1)
                        return;
                }
                buffer.position(0);
                int[] box = new int[4];
                buffer.position(0);
                for (int i = 0; i < 4; i++)
                    box[i] = buffer.getInt();
                
                buffer = ByteBuffer.allocateDirect(4);
                buffer.position(0);
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1)
                        return;
                }
                buffer.position(0);
                int l = buffer.getInt();
                
                buffer = ByteBuffer.allocateDirect(l*2);
                buffer.position(0);
                while (true) {
                    if (buffer.remaining() <= 0)
                        break;
                    if (fc.read(buffer) == -1)
                        return;
                }
                
                char[] buf = new char[l];
                buffer.position(0);
                for (int i = 0; i < l; i++)
                    buf[i] = buffer.getChar();

                // The added space keeps neighbouring words apart, and it also counts in the length
                // used for the font size.
                String str = new String(buf) + " ";

                // Multiplying before dividing keeps integer precision: with w 2000, width 500 and
                // x offset 50, x 800 maps to 800*500/2000 + 50 = 250.
                box[0] = box[0]*boundsNew[2]/w + boundsNew[0];
                box[1] = box[1]*boundsNew[3]/h + boundsNew[1];
                box[2] = box[2]*boundsNew[2]/w + boundsNew[0];
                box[3] = box[3]*boundsNew[3]/h + boundsNew[1];

                // Mirrors y inside the bounds and adds a quarter of the word's height: with y
                // offset 40, height 800, h 1600 and a word from 400 to 440, box[1] = 240, box[3] =
                // 260, and 80 + 800 - 260 + 5 = 625.
                int textInPdfH = boundsNew[1] * 2 + boundsNew[3] - box[3] + (box[3] - box[1])/4;
                // Font size is twice the scaled width per character, with integer division and at
                // least 1: a width of 100 for "Hello " (6 chars) gives 100/6*2 = 32.
                int textInPdfSize = (box[2] - box[0])/str.length()*2;
                textInPdfSize = Math.max(1, textInPdfSize);
                writer.addText(box[0], textInPdfH, textInPdfSize, str);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Replaces any current signature with a new one built for this page's folder.
     */
    public void initSignature(Context c) {
        signature = new Signature(c, new ScanPage(docFolder, dirName));
    }

    public Signature getSignature() { return signature; }

    public void freeSignature() { signature = null; }

    /**
     * Does nothing when no signature has been started.
     */
    public void newSignature(Context c) {
        if (signature != null)
            signature.reload(c, new ScanPage(docFolder, dirName));
    }

    /**
     * Draws the signature bitmap into signature.bounds on the page image and saves at the quality
     * setting; the signature is cleared only on success.
     */
    public  void applySignature(Context c) {
        if (signature == null)
            return;
        try {
            // A Canvas needs a mutable bitmap; the RGB_565 copy made in getBitmap is created
            // mutable.
            Bitmap bm1 = getPageBitmap(false);
            Bitmap bm2 = signature.decodeBitmap();

            Canvas canvas = new Canvas(bm1);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Rect src = new Rect(0, 0, bm2.getWidth(), bm2.getHeight());

            canvas.drawBitmap(bm2, src, signature.bounds, paint);
            bm2 = null;

            File file = new File(getPageFileName());
            OutputStream fOut = new FileOutputStream(file);

            // Unlike savePageBitmap, there is no grey conversion and no save; the icon is only
            // deleted, so getPageIcon rebuilds it on the next call.
            bm1.compress(Bitmap.CompressFormat.JPEG, Prefs.getQuality(c), fOut);
            fOut.flush();
            fOut.close();
            (new File(docFolder + '/' + dirName + '/' + ICONFNAME)).delete();
            bm1 = null;

            signature = null;
        }
        catch (Throwable e) {
            return;
        }
    }

    /**
     * After this, getOCRText returns an empty string and addTextLayer adds nothing until ocr runs
     * again.
     */
    public void deleteOcrFiles() {
        (new File(getTextFileName())).delete();
        (new File(getHOCRFileName())).delete();
        (new File(getOCRFileName())).delete();
    }
}
