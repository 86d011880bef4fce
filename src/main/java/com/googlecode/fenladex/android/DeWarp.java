package com.googlecode.fenladex.android;

import android.graphics.Bitmap;

/**
 * Static methods for document dewarping through native Leptonica code.
 */
public class DeWarp {

    /**
     * Method to remove warping of an input Bitmap image
     */
    public static Bitmap dewarp(Bitmap bitmapSrc, int pageno, int debug_flag, int cropped) {
        // Stays null when the bitmap cannot be read into a Pix or the native dewarp returns 0, so
        // callers must check for null.
        Bitmap bitmapDst = null;
        Pix pixs = ReadFile.readBitmap(bitmapSrc);
        if (pixs != null) {
            long nativePixd = nativeDewarp(pixs.mNativePix, pageno, debug_flag, cropped);
            // A zero handle means the native dewarp produced no image; only a nonzero handle is
            // wrapped in a Pix.
            if (nativePixd != 0) {
                Pix pixd = new Pix(nativePixd);
                bitmapDst = WriteFile.writeBitmap(pixd);
                pixd.recycle();
            }
            pixs.recycle();
        }
        return bitmapDst;
    }

    /* Native methods */
    private static native long nativeDewarp(long nativePix, int pageno, int debug_flag, int cropped);
}
