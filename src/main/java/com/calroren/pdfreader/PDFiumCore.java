/*
 * Opens a document through the native "mixapdfium" library and renders pages on request. Each
 * createBitmap call opens its page by index, reads that page's size, fits the requested box to the
 * page's aspect ratio, renders into a new ARGB_8888 bitmap and closes the page, so no page handle
 * stays open between calls. It returns null when the page cannot be opened. destroy and finalize
 * close the document and zero the handle.
 */
package com.calroren.pdfreader;

import android.app.Activity;
import android.graphics.Bitmap;

public class PDFiumCore {


	static {
		System.loadLibrary("mixapdfium");
	}

	/**
	 * Zero when opening failed or after closing, and getNumPages then reports 0 pages.
	 */
	private long mNativeDocument = 0;


	public PDFiumCore(Activity activity, String filename) {
		this.mNativeDocument = nativeCreateStr(filename);
	}

	private static native long nativeCreateStr(String document);
	private static native void nativeClose(long document);

	public int getNumPages() {
		return mNativeDocument==0 ? 0 : nativeGetPageCount(mNativeDocument);
	}
	private static native int  nativeGetPageCount(long document);


	private static native long nativeGetPage(long document, int index);
	private static native void nativeClosePage(long page);


	private static native double nativeGetPageWidth(long page);
	private static native double nativeGetPageHeight(long page);
	private static native void nativeRenderPage(long page, Bitmap surface);



	public Bitmap createBitmap(int width, int height, int pageno) {	
		Bitmap bitmap = null;
		long page = nativeGetPage(mNativeDocument, pageno);
		if (page!=0) {
			double pageW = nativeGetPageWidth(page);
			double pageH = nativeGetPageHeight(page);

			int boundsW = width;
			int boundsH = height;
			// Same fit as MuPDFCore: an 800x800 box and an 800x600 page give 800*600 < 800*800, so
			// boundsH = (int)(800*600/800+0.5) = 600 and the bitmap is 800x600.
			if ( boundsW * pageH > boundsH * pageW)
				boundsW = (int)(boundsH * pageW/pageH+0.5);
			else 
				boundsH = (int)(boundsW * pageH/pageW+0.5);

			bitmap = Bitmap.createBitmap(boundsW, boundsH, Bitmap.Config.ARGB_8888);
			nativeRenderPage(page, bitmap);


			nativeClosePage(page);
		}

		return bitmap;
	}

	public void destroy() {
		if (mNativeDocument != 0) nativeClose(mNativeDocument);
		mNativeDocument = 0;
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		if (mNativeDocument != 0) nativeClose(mNativeDocument);
		mNativeDocument = 0;
	}


}
