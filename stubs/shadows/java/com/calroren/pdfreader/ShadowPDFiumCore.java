// Stand-in for the native PDFium library (libmixapdfium) behind com.calroren.pdfreader.PDFiumCore:
// a Robolectric shadow that opens, measures and renders PDF pages with Apache PDFBox.
package com.calroren.pdfreader;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(PDFiumCore.class)
public class ShadowPDFiumCore {
    /** Open documents and pages by handle; handles start at 1, 0 means none. */
    private static final Map<Long, PDDocument> documents = new HashMap<>();
    private static final Map<Long, long[]> pages = new HashMap<>(); // {document, index}
    private static long lastHandle;

    @Implementation
    protected static synchronized long nativeCreateStr(String document) {
        // A file that PDFBox cannot load, such as a missing or unreadable one, gives handle 0. No
        // password is tried.
        try {
            documents.put(++lastHandle, Loader.loadPDF(new File(document)));
            return lastHandle;
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected static synchronized void nativeClose(long document) {
        PDDocument doc = documents.remove(document);
        try {
            if (doc != null) {
                doc.close();
            }
        } catch (Exception ignored) {
            // nothing left to free
        }
    }

    @Implementation
    protected static synchronized int nativeGetPageCount(long document) {
        PDDocument doc = documents.get(document);
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    @Implementation
    protected static synchronized long nativeGetPage(long document, int index) {
        PDDocument doc = documents.get(document);
        if (doc == null || index < 0 || index >= doc.getNumberOfPages()) {
            return 0;
        }
        // Page handles come from the same counter as document handles, so the two never share a
        // number. Closing a document leaves its pages in this map.
        pages.put(++lastHandle, new long[]{document, index});
        return lastHandle;
    }

    @Implementation
    protected static synchronized void nativeClosePage(long page) {
        pages.remove(page);
    }

    /** Size in points as the page is shown, that is with its rotation applied. */
    private static synchronized double[] pageSize(long page) {
        long[] ref = pages.get(page);
        PDPage p = documents.get(ref[0]).getPage((int) ref[1]);
        PDRectangle box = p.getCropBox();
        boolean turned = p.getRotation() % 180 != 0;
        return turned ? new double[]{box.getHeight(), box.getWidth()}
                : new double[]{box.getWidth(), box.getHeight()};
    }

    @Implementation
    protected static double nativeGetPageWidth(long page) {
        return pageSize(page)[0];
    }

    @Implementation
    protected static double nativeGetPageHeight(long page) {
        return pageSize(page)[1];
    }

    /** Renders the whole page scaled to the bitmap, on white. */
    @Implementation
    protected static synchronized void nativeRenderPage(long page, Bitmap surface) {
        long[] ref = pages.get(page);
        double[] size = pageSize(page);
        int w = surface.getWidth();
        int h = surface.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, w, h);
        try {
            new PDFRenderer(documents.get(ref[0])).renderPageToGraphics((int) ref[1], g,
                    (float) (w / size[0]), (float) (h / size[1]));
        } catch (Exception ignored) {
            // the page stays white where it could not be drawn
        } finally {
            g.dispose();
        }
        int[] px = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            px[i] |= 0xff000000;
        }
        surface.setPixels(px, 0, w, 0, 0, w, h);
    }
}
