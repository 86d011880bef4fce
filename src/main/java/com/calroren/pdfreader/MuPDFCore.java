/*
 * Opens a document through the native "mupdf" library and renders its pages as bitmaps. The
 * constructor fails with an exception when openFile returns a zero handle. Otherwise it records
 * the file format and page count, then moves to page 0 to capture that page's size and
 * orientation. createBitmap selects a page with gotoPageInternal, reads that page's size, fits the
 * requested box to the page's aspect ratio and has drawPage fill a new ARGB_8888 bitmap. destroy
 * and finalize release the native state through destroying and then zero the handle.
 */
package com.calroren.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class MuPDFCore
{

	static
	{
		System.loadLibrary("mupdf");
	}

	public static native boolean javascriptSupported();

	private byte fileBuffer[]; // Always nil
	/**
	 * Native document handle from openFile, where zero means nothing is open. destroy and finalize
	 * each test it and then zero it, so destroying runs at most once.
	 */
	private long globals;
	private int numPages = -1;
	private float pageWidth;
	private float pageHeight;
	private String file_format;

	private int orientation = -1;

	public MuPDFCore(Context context, String filename) throws Exception
	{
		globals = openFile(filename);
		if (globals == 0)
			throw new Exception("Error read file");

		file_format = fileFormatInternal();

		numPages = countPagesInternal();
		

		// Page 0 sets pageWidth and pageHeight, so getWidth, getHeight and getOrientation describe
		// the first page even after other pages are drawn.
		gotoPageInternal(0);
		pageWidth = getPageWidth();
		pageHeight = getPageHeight();

		// 1 = landscape, 0 = portrait
		if (pageWidth > pageHeight) orientation = 1;
		else orientation = 0; 


	}

	public int getNumPages()
	{
		return numPages;
	}

	public int getOrientation()
	{
		return orientation;
	}


	/**
	 * Synchronized so another thread cannot switch the page between gotoPageInternal and drawPage.
	 */
	public synchronized Bitmap createBitmap(int width, int height, int pageno)
	{
		gotoPageInternal(pageno);

		float pageW = getPageWidth();
		float pageH = getPageHeight();

		int patchW = width;
		int patchH = height;
		// Cross-multiplying compares the box and page aspect ratios without dividing, and the
		// wider side shrinks with rounding: for a 1000x1000 box and a 600x800 page, 1000*800 >
		// 1000*600, so patchW = (int)(1000*600/800+0.5) = 750 and the bitmap is 750x1000.
		if (patchW*pageH > patchH*pageW) 
			patchW = (int)(patchH * pageW/pageH+0.5);	
		else 
			patchH = (int)(patchW * pageH/pageW+0.5);

		Bitmap bm = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		// Draws the whole page scaled to the patch, starting at origin 0,0.
		drawPage(bm, patchW, patchH, 0, 0, patchW, patchH);

		return bm;
	}

	public void destroy()
	{
		if (globals != 0)
			destroying();
		globals = 0;
	}

	/**
	 * Fallback release for a core that was never passed to destroy.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (globals != 0)
			destroying();
		globals = 0;
	}

	public float getWidth()
	{
		return pageWidth;
	}
	
	public float getHeight()
	{
		return pageHeight;
	}

	

	private native long openFile(String filename);
	private native long openBuffer();
	private native int countPagesInternal();
	private native String fileFormatInternal();
	private native RectF[] searchPage(String text);

	private native void gotoPageInternal(int localActionPageNum);
	private native float getPageWidth();
	private native float getPageHeight();
	private native void drawPage(Bitmap bitmap,
			int pageW, int pageH,
			int patchX, int patchY,
			int patchW, int patchH);
	private native void updatePageInternal(Bitmap bitmap,
			int pageW, int pageH,
			int patchX, int patchY,
			int patchW, int patchH, int page);
	private native RectF[] getWidgetAreasInternal(int page);
	private native void startAlertsInternal();
	private native void stopAlertsInternal();
	private native boolean hasOutlineInternal();
	private native boolean needsPasswordInternal();
	private native boolean authenticatePasswordInternal(String password);
	private native boolean hasChangesInternal();
	private native void saveInternal();



	private native byte[] textAsHtml();
	private native int passClickEventInternal(int page, float x, float y);
	private native void setFocusedWidgetChoiceSelectedInternal(String [] selected);
	private native String [] getFocusedWidgetChoiceSelected();
	private native String [] getFocusedWidgetChoiceOptions();
	private native int setFocusedWidgetTextInternal(String text);
	private native String getFocusedWidgetTextInternal();
	private native int getFocusedWidgetTypeInternal();
	private native void addInkAnnotationInternal(PointF arcs[][]);
	private native void deleteAnnotationInternal(int annot_index);
	private native void addMarkupAnnotationInternal(PointF[] quadPoints, int type);
	private native void destroying();

}
