package com.zenvetec.jetscan;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Warps the quadrilateral given by four corners (in 0..10000 of the image, clockwise from
 * top-left) to an upright rectangle whose longer side is at most maxSize. The result is a new
 * mutable bitmap, or the source itself when the corners hold the whole image and it already fits.
 */
class PerspectiveCorrector {
	private final Bitmap result;

	PerspectiveCorrector(int maxSize, Bitmap source, Point[] corners) {
		int w = source.getWidth();
		int h = source.getHeight();

		// corners in source pixels: top-left, top-right, bottom-right, bottom-left
		double[] x = new double[4];
		double[] y = new double[4];
		for (int i = 0; i < 4; i++) {
			x[i] = corners[i].x * (double) w / 10000.0;
			y[i] = corners[i].y * (double) h / 10000.0;
		}
		boolean whole = corners[0].x == 0 && corners[0].y == 0 && corners[1].x == 10000 && corners[1].y == 0
				&& corners[2].x == 10000 && corners[2].y == 10000 && corners[3].x == 0 && corners[3].y == 10000;

		// The output takes the longer of each pair of opposite edges.
		double outW = Math.max(Math.hypot(x[1] - x[0], y[1] - y[0]), Math.hypot(x[2] - x[3], y[2] - y[3]));
		double outH = Math.max(Math.hypot(x[3] - x[0], y[3] - y[0]), Math.hypot(x[2] - x[1], y[2] - y[1]));
		// A size setting of 0 or less sets no limit.
		if (maxSize > 0 && Math.max(outW, outH) > maxSize) {
			double scale = maxSize / Math.max(outW, outH);
			outW *= scale;
			outH *= scale;
		}
		int dw = Math.max(1, (int) Math.round(outW));
		int dh = Math.max(1, (int) Math.round(outH));

		if (whole && dw == w && dh == h) {
			result = source;
			return;
		}

		// Projective map of the unit square onto the quadrilateral (0,0)->TL, (1,0)->TR,
		// (1,1)->BR, (0,1)->BL.
		double dx1 = x[1] - x[2], dx2 = x[3] - x[2], dx3 = x[0] - x[1] + x[2] - x[3];
		double dy1 = y[1] - y[2], dy2 = y[3] - y[2], dy3 = y[0] - y[1] + y[2] - y[3];
		double det = dx1 * dy2 - dx2 * dy1;
		double g = 0, hh = 0;
		if (det != 0) {
			g = (dx3 * dy2 - dx2 * dy3) / det;
			hh = (dx1 * dy3 - dx3 * dy1) / det;
		}
		double a = x[1] - x[0] + g * x[1], b = x[3] - x[0] + hh * x[3], c = x[0];
		double d = y[1] - y[0] + g * y[1], e = y[3] - y[0] + hh * y[3], f = y[0];

		int[] src = new int[w * h];
		source.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = new int[dw * dh];

		for (int j = 0; j < dh; j++) {
			double v = (j + 0.5) / dh;
			for (int i = 0; i < dw; i++) {
				double u = (i + 0.5) / dw;
				double z = g * u + hh * v + 1;
				double sx = (a * u + b * v + c) / z - 0.5;
				double sy = (d * u + e * v + f) / z - 0.5;
				dst[j * dw + i] = sample(src, w, h, sx, sy);
			}
		}

		result = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		result.setPixels(dst, 0, dw, 0, 0, dw, dh);
	}

	/**
	 * Bilinear sample at (sx, sy); points outside the image take the nearest edge pixel.
	 */
	private static int sample(int[] src, int w, int h, double sx, double sy) {
		sx = Math.max(0, Math.min(w - 1, sx));
		sy = Math.max(0, Math.min(h - 1, sy));
		int x0 = (int) sx, y0 = (int) sy;
		int x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
		double fx = sx - x0, fy = sy - y0;
		int p00 = src[y0 * w + x0], p10 = src[y0 * w + x1];
		int p01 = src[y1 * w + x0], p11 = src[y1 * w + x1];
		int out = 0;
		for (int shift = 0; shift <= 24; shift += 8) {
			double top = ((p00 >>> shift) & 0xff) * (1 - fx) + ((p10 >>> shift) & 0xff) * fx;
			double bottom = ((p01 >>> shift) & 0xff) * (1 - fx) + ((p11 >>> shift) & 0xff) * fx;
			out |= ((int) (top * (1 - fy) + bottom * fy + 0.5) & 0xff) << shift;
		}
		return out;
	}

	Bitmap getBitmap() {
		return result;
	}
}
