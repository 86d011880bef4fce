// Stand-in for the tesseract Android wrapper (com.googlecode.tesseract.android.TessBaseAPI): the
// members ScanPage and Page call, handed on to the system's libtesseract through tess4j's
// TessAPI.INSTANCE (JNA).
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.nio.ByteBuffer;

public class TessBaseAPI {
    /** Folder of Debian's tesseract-ocr-* packs, used when the app's data path has no pack. */
    static final String SYSTEM_TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    public static final class PageIteratorLevel {
        public static final int RIL_WORD = 3;
    }

    private final TessAPI api = TessAPI.INSTANCE;
    private ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
    private ResultIterator iterator;

    /**
     * dataPath is the folder that holds "tessdata"; lang is one code or several joined by '+'.
     */
    public boolean init(String dataPath, String lang) {
        String folder = new File(dataPath, "tessdata").getPath();
        for (String code : lang.split("\\+")) {
            if (!new File(folder, code + ".traineddata").exists()) {
                folder = SYSTEM_TESSDATA;
                break;
            }
        }
        return api.TessBaseAPIInit3(handle, folder, lang) == 0;
    }

    public void setImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer rgb = ByteBuffer.allocateDirect(w * h * 3);
        for (int c : pixels) {
            rgb.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
        }
        rgb.flip();
        api.TessBaseAPISetImage(handle, rgb, w, h, 3, w * 3);
    }

    /**
     * state[1] not 0 means cancelled: recognition is then not started. state[0] is the caller's
     * word count and is left alone.
     */
    public boolean recognize(int[] state) {
        if (state != null && state[1] != 0) {
            return false;
        }
        return api.TessBaseAPIRecognize(handle, null) == 0;
    }

    public String getUTF8Text() {
        return takeText(api.TessBaseAPIGetUTF8Text(handle));
    }

    public String getHOCRText(int page) {
        return takeText(api.TessBaseAPIGetHOCRText(handle, page));
    }

    public ResultIterator getResultIterator() {
        ITessAPI.TessResultIterator it = api.TessBaseAPIGetIterator(handle);
        if (it == null) {
            return null;
        }
        if (iterator != null) {
            iterator.delete();
        }
        iterator = new ResultIterator(api, it);
        return iterator;
    }

    /** Frees the recognizer; the last result iterator goes with it. */
    public void end() {
        if (handle == null) {
            return;
        }
        if (iterator != null) {
            iterator.delete();
            iterator = null;
        }
        api.TessBaseAPIEnd(handle);
        api.TessBaseAPIDelete(handle);
        handle = null;
    }

    /** Copies a string tesseract allocated and frees it; null gives "". */
    static String takeText(Pointer text) {
        if (text == null) {
            return "";
        }
        String s = text.getString(0, "UTF-8");
        TessAPI.INSTANCE.TessDeleteText(text);
        return s;
    }
}
