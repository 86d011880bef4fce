// Stand-in for the native MixaImageSDK library behind com.galdatec.ImageSDK.ImageSDK: a
// Robolectric shadow doing the Bitmap filters that ImageProcessor, ImageProcessTask and Processor
// call, in plain Java on the bitmap's pixels.
package com.galdatec.ImageSDK;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(ImageSDK.class)
public class ShadowImageSDK {

    // ----- pixel helpers -----

    private static int[] pixels(Bitmap bm) {
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return px;
    }

    private static void store(Bitmap bm, int[] px) {
        bm.setPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int luma(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    private static int[] histogram(int[] px) {
        int[] hist = new int[256];
        for (int c : px) {
            hist[luma(c)]++;
        }
        return hist;
    }

    /** Grey level at which fraction of the pixels lie at or below. */
    private static int percentile(int[] hist, int total, double fraction) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += hist[i];
            if (sum >= total * fraction) {
                return i;
            }
        }
        return 255;
    }

    /**
     * Otsu's threshold: the grey level that best splits the histogram into two classes; the middle
     * of the run of levels that split it equally well.
     */
    private static int otsu(int[] hist, int total) {
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += i * (double) hist[i];
        }
        double sumLow = 0;
        double best = -1;
        int weightLow = 0;
        int first = 128;
        int last = 128;
        for (int t = 0; t < 256; t++) {
            weightLow += hist[t];
            sumLow += t * (double) hist[t];
            int weightHigh = total - weightLow;
            if (weightLow == 0 || weightHigh == 0) {
                continue;
            }
            double diff = sumLow / weightLow - (sumAll - sumLow) / weightHigh;
            double between = (double) weightLow * weightHigh * diff * diff;
            if (between > best) {
                best = between;
                first = t;
                last = t;
            } else if (between == best) {
                last = t;
            }
        }
        return (first + last) / 2;
    }

    /** Linear map of each channel: v * gain + offset. */
    private static void linear(int[] px, double gain, double offset) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = rgb(clamp(((c >> 16) & 0xff) * gain + offset),
                    clamp(((c >> 8) & 0xff) * gain + offset), clamp((c & 0xff) * gain + offset));
        }
    }

    /** Stretches the grey levels between the clip percentiles to 0..255, gain at most maxGain. */
    private static void stretch(int[] px, double clip, double maxGain) {
        int[] hist = histogram(px);
        int low = percentile(hist, px.length, clip);
        int high = percentile(hist, px.length, 1 - clip);
        double gain = Math.min(maxGain, 255.0 / Math.max(1, high - low));
        linear(px, gain, -low * gain);
    }

    /** Black text on white: pixels at or below the threshold become black, the rest white. */
    private static void binarize(int[] px, int threshold) {
        for (int i = 0; i < px.length; i++) {
            px[i] = luma(px[i]) <= threshold ? 0xff000000 : 0xffffffff;
        }
    }

    private static void invert(int[] px) {
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] & 0xff000000) | (~px[i] & 0xffffff);
        }
    }

    // ----- filters -----

    @Implementation
    protected int nativeInvertBm(Bitmap bitmap) {
        int[] px = pixels(bitmap);
        invert(px);
        store(bitmap, px);
        return 0;
    }

    @Implementation
    protected int nativeToGreyscaleBm(Bitmap bitmap, int ratio) {
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int y = luma(px[i]);
            px[i] = rgb(y, y, y);
        }
        store(bitmap, px);
        return 0;
    }

    /** Otsu threshold moved by shift grey levels; pass and block are not used. */
    @Implementation
    protected int nativeApplyThresholdBm(Bitmap bitmap, int pass, int block, int shift) {
        int[] px = pixels(bitmap);
        binarize(px, otsu(histogram(px), px.length) + shift);
        store(bitmap, px);
        return 0;
    }

    @Implementation
    protected int nativeBlackWhiteDocumentBm(Bitmap bitmap) {
        int[] px = pixels(bitmap);
        binarize(px, otsu(histogram(px), px.length));
        store(bitmap, px);
        return 0;
    }

    /** Chalk on a dark board becomes dark text on white. */
    @Implementation
    protected int nativeLightTextsOnBlackBoardBm(Bitmap bitmap) {
        int[] px = pixels(bitmap);
        invert(px);
        binarize(px, otsu(histogram(px), px.length));
        store(bitmap, px);
        return 0;
    }

    /** Receipt: contrast stretch, then black and white. */
    @Implementation
    protected int nativeReceiptBm(Bitmap bitmap) {
        int[] px = pixels(bitmap);
        stretch(px, 0.01, 4);
        binarize(px, otsu(histogram(px), px.length));
        store(bitmap, px);
        return 0;
    }

    /** Dim shot: contrast stretch, then lighten the shadows with a gamma of 0.7. */
    @Implementation
    protected int nativeSpyShotBm(Bitmap bitmap) {
        int[] px = pixels(bitmap);
        stretch(px, 0.01, 4);
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp(255 * Math.pow(i / 255.0, 0.7));
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = rgb(lut[(c >> 16) & 0xff], lut[(c >> 8) & 0xff], lut[c & 0xff]);
        }
        store(bitmap, px);
        return 0;
    }

    /** Pixels whose grey level is at least threshold become white; darker ones are kept. */
    @Implementation
    protected int nativeCleanBackgroundBm(Bitmap input, int threshold) {
        int[] px = pixels(input);
        for (int i = 0; i < px.length; i++) {
            if (luma(px[i]) >= threshold) {
                px[i] = 0xffffffff;
            }
        }
        store(input, px);
        return 0;
    }

    /** In percent: v' = (v - 128) * (1 + contrast / 100) + 128 + 2.55 * brightness. */
    @Implementation
    protected int nativeBrightnessContrastBm(Bitmap bitmap, int brightness, int contrast) {
        int[] px = pixels(bitmap);
        double gain = 1 + contrast / 100.0;
        linear(px, gain, 128 - 128 * gain + 2.55 * brightness);
        store(bitmap, px);
        return 0;
    }

    /** Contrast stretch of the grey range (1% clipped at each end), gain at most max_mult / 10. */
    @Implementation
    protected int nativeAutoEnhanceBm(Bitmap bitmap, int max_mult, int fam, int mage) {
        int[] px = pixels(bitmap);
        stretch(px, 0.01, max_mult / 10.0);
        store(bitmap, px);
        return 0;
    }

    /** Stretch of each colour channel on its own, clip in hundredths of a percent at each end. */
    @Implementation
    protected int nativeAutoEnhanceColorBm(Bitmap bitmap, int max_mult, int clip, int hsv) {
        int[] px = pixels(bitmap);
        int[][] hist = new int[3][256];
        for (int c : px) {
            hist[0][(c >> 16) & 0xff]++;
            hist[1][(c >> 8) & 0xff]++;
            hist[2][c & 0xff]++;
        }
        int[][] lut = new int[3][256];
        for (int ch = 0; ch < 3; ch++) {
            int low = percentile(hist[ch], px.length, clip / 10000.0);
            int high = percentile(hist[ch], px.length, 1 - clip / 10000.0);
            double gain = Math.min(max_mult / 10.0, 255.0 / Math.max(1, high - low));
            for (int v = 0; v < 256; v++) {
                lut[ch][v] = clamp((v - low) * gain);
            }
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = rgb(lut[0][(c >> 16) & 0xff], lut[1][(c >> 8) & 0xff], lut[2][c & 0xff]);
        }
        store(bitmap, px);
        return 0;
    }

    /**
     * Levels: the paper's grey (the (100 - level / 5)th percentile) is stretched to white, and
     * pixels within sens grey levels of white become white.
     */
    @Implementation
    protected int nativeWhitepaperBm(Bitmap bitmap, int level, int sens, int boost) {
        int[] px = pixels(bitmap);
        int white = Math.max(1, percentile(histogram(px), px.length, 1 - level / 500.0));
        linear(px, 255.0 / white, 0);
        for (int i = 0; i < px.length; i++) {
            if (luma(px[i]) >= 255 - sens) {
                px[i] = 0xffffffff;
            }
        }
        store(bitmap, px);
        return 0;
    }

    /** 3x3 median of each channel. */
    @Implementation
    protected int nativeDenoiseBm(Bitmap bitmap, int sample, int filter_length) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        int[] out = px.clone();
        int[][] win = new int[3][9];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++, n++) {
                        int c = px[(y + dy) * w + x + dx];
                        win[0][n] = (c >> 16) & 0xff;
                        win[1][n] = (c >> 8) & 0xff;
                        win[2][n] = c & 0xff;
                    }
                }
                for (int[] ch : win) {
                    Arrays.sort(ch);
                }
                out[y * w + x] = rgb(win[0][4], win[1][4], win[2][4]);
            }
        }
        store(bitmap, out);
        return 0;
    }

    /** Flattens uneven lighting: each pixel is divided by the mean of its surrounding block. */
    @Implementation
    protected int nativeBrightnessEqualizationBm(Bitmap bitmap, int strength) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        // Summed-area table of the grey levels, for block means in constant time.
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                sum[(y + 1) * (w + 1) + x + 1] = luma(px[y * w + x]) + sum[y * (w + 1) + x + 1]
                        + sum[(y + 1) * (w + 1) + x] - sum[y * (w + 1) + x];
            }
        }
        int r = Math.max(1, Math.max(w, h) / 16);
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r);
            int y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r);
                int x1 = Math.min(w, x + r + 1);
                double mean = (sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1]
                        - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0])
                        / (double) ((y1 - y0) * (x1 - x0));
                double gain = 240.0 / Math.max(mean, 1);
                int c = px[y * w + x];
                px[y * w + x] = rgb(clamp(((c >> 16) & 0xff) * gain),
                        clamp(((c >> 8) & 0xff) * gain), clamp((c & 0xff) * gain));
            }
        }
        store(bitmap, px);
        return 0;
    }

    /**
     * Finds the document as the region brighter than the Otsu threshold of the picture and
     * writes its corners as x,y pairs in bitmap pixels into in[0..7], in the order top-left,
     * top-right, bottom-left, bottom-right. A picture without such a region gives the whole
     * bitmap.
     */
    @Implementation
    protected int nativeDocumentSelectionBm(Bitmap bitmap, int[] in, int liveFeed) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = pixels(bitmap);
        int[] hist = histogram(px);
        int threshold = otsu(hist, px.length);
        boolean[] bright = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            bright[i] = luma(px[i]) > threshold;
        }
        // Extremes of x + y and x - y over paper pixels whose four neighbours are paper too, so
        // single bright specks in the background do not count.
        int tl = -1, tr = -1, bl = -1, br = -1;
        int count = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                if (!bright[i] || !bright[i - 1] || !bright[i + 1] || !bright[i - w]
                        || !bright[i + w]) {
                    continue;
                }
                count++;
                if (tl < 0 || x + y < tl % w + tl / w) tl = i;
                if (br < 0 || x + y > br % w + br / w) br = i;
                if (tr < 0 || x - y > tr % w - tr / w) tr = i;
                if (bl < 0 || y - x > bl / w - bl % w) bl = i;
            }
        }
        // Paper covering less than a twentieth of the picture is taken for a highlight, not a
        // document.
        if (count < px.length / 20) {
            int[] full = {0, 0, w, 0, 0, h, w, h};
            System.arraycopy(full, 0, in, 0, 8);
            return 0;
        }
        int[] found = {tl % w, tl / w, tr % w + 1, tr / w,
                bl % w, bl / w + 1, br % w + 1, br / w + 1};
        System.arraycopy(found, 0, in, 0, 8);
        return 0;
    }
}
