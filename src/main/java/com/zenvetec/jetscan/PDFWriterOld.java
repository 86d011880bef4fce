/*
 * Builds a PDF in which each added JPEG becomes one page. The JPEG bytes are embedded unchanged as
 * a DCTDecode image, scaled to fit the page and centred. The constructor fixes the page size and
 * the header text. Each addJpegFile call measures the image and stores, in a PdfNode appended to a
 * linked list, the object text that goes before and after the image bytes. It also advances
 * currentOffSet and records each object's byte offset in pdfXREF. finish then builds the catalog,
 * page tree, cross-reference table and trailer, and streams the header, every node and the tailer
 * to the output. Calls must follow that order, because offsets are counted before anything is
 * written.
 */
package com.zenvetec.jetscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class PDFWriterOld {
    /**
     * One page waiting for output: the JPEG path and size, the text written before its bytes
     * (preFormat) and after them (pstFormat), the page object number used in the Kids list, and
     * the link to the next page.
     */
    class PdfNode {
        public PdfNode(){
            preFormat = new byte[MAX_PDF_PREFORMAT_SIZE];
            pstFormat = new byte[MAX_PDF_PSTFORMAT_SIZE];
        }
        String fileName;
        int JpegSize;
        int JpegW;
        int JpegH;
        int PageObj;
        byte[] preFormat;
        byte[] pstFormat;

        PdfNode nextNode;
    }
    
    final int MAX_PDF_PREFORMAT_SIZE 	= (256);
    final int MAX_PDF_PSTFORMAT_SIZE 	= (512);
    /**
     * Page limit: with five objects per page plus OBJNUM_EXTRA, pdfXREF gets 3 + 256*5 = 1283
     * entries, covering indices 0 to 1282, where 1282 is the catalog after the 256th page.
     */
    final int MAX_PDF_PAGES      		= (256);
    final int INDEX_USE_PPDF      		= (-1);
    final int PDF_DOT_PER_INCH    		= (72);
    final int XREF_ENTRY_LEN 	 		= (20);
    final int OBJNUM_EXTRA       		= (3);
    /**
     * Each page uses five objects, in this order: image, page, content stream, its length and
     * resources.
     */
    final int OBJNUM_PER_IMAGE   		= (5);
    final int MAX_KIDS_STRLEN     		= (10);
    final int MAX_PDF_XREF        		= (OBJNUM_EXTRA+(MAX_PDF_PAGES*OBJNUM_PER_IMAGE));
    final int MAX_PDF_HEADER      		= (64);
    final int MAX_PDF_TAILER      		= (28476);

    OutputStream outStream;
    Locale defLocale;
    
    private PdfNode firstNode;
    private PdfNode lastNode;
    
    private int nodeCount; 
    /**
     * Running byte count of everything to be written so far; every xref entry is taken from it, so
     * each piece must add exactly its own length.
     */
    private int currentOffSet; 
    private int pageW; 
    private int pageH;
    /**
     * Number in the /I<n> image resource name, counting pages from 0.
     */
    private int imgObj;
    /**
     * Next free object number; 0 is the free xref entry and 1 is kept for the page tree, so
     * numbering starts at 2 and ends with the catalog.
     */
    private int pdfObj;

    private byte[] pdfHeader = new byte[MAX_PDF_HEADER];
    private byte[] pdfTailer = new byte[MAX_PDF_TAILER];
    private String[] pdfXREF = new String[MAX_PDF_XREF]; 
    

	public PDFWriterOld( float pdfPageW, float pdfPageH, OutputStream streamOut) {
    	outStream = streamOut;
		Jpeg2PDF_BeginDocument( pdfPageW, pdfPageH);
	}
	
    public Boolean addJpegFile(String jpegFileName) {
		Bitmap bm = null;
		
	   	try {
			// The full decode only supplies width, height and config; the bitmap is recycled right
			// after.
			bm = BitmapFactory.decodeFile(jpegFileName);
		} catch (Exception e) {
			return false;
		}
		if (bm == null) {
			return false;
		}
	    	
		int w = bm.getWidth();
	    int h = bm.getHeight();
	    Bitmap.Config cfg = bm.getConfig();
    	bm.recycle();
	   	Boolean isColor = true;
	    // Grayscale when the bitmap is alpha-only or the JPEG frame header declares one component;
	    // otherwise the image is written as RGB.
	    if (cfg == Bitmap.Config.ALPHA_8 || jpegComponents(jpegFileName) == 1) {
	    	isColor = false;
	    }
    	
    	return Jpeg2PDF_AddJpegFile( w, h, jpegFileName, isColor);
	}
    
	/**
	 * Walks the marker segments after the SOI marker 0xFFD8 and returns the component count from
	 * the start-of-frame header; a missing SOI, a read error or end of file yields 3.
	 */
	static int jpegComponents(String fileName) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			if (in.readUnsignedShort() != 0xFFD8) {
				return 3;
			}
			while (true) {
				int marker = in.readUnsignedShort();
				int len = in.readUnsignedShort();
				// Frame markers are 0xFFC0 to 0xFFCF except 0xFFC4, 0xFFC8 and 0xFFCC; after the
				// length come precision (1 byte), height and width (2 each), so skipping 5 bytes
				// reaches the component count.
				if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
					in.skipBytes(5);
					return in.readUnsignedByte();
				}
				// The segment length counts its own two bytes, which were already read.
				in.skipBytes(len - 2);
			}
		} catch (Exception e) {
			return 3;
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}
	}

    /**
     * Call once, after all pages are added; the output stream is closed afterwards.
     */
    public Boolean finish() {
		Jpeg2PDF_EndDocument();
		return Jpeg2PDF_WriteFinalDocumentAndCleanup( outStream ); 
    }
 
	/**
	 * Index -1 means the current pdfObj. Each entry is 20 bytes: a 10-digit offset, a space, a
	 * 5-digit generation, a space, the type letter and CRLF; the free entry uses generation 65535.
	 */
	private void Jpeg2PDF_SetXREF(int index, int currentOffSet, char entry ) {
		String st;
		if (-1 == index) {
			index = pdfObj;
		}
		if ( 'f' == entry ) {
			st = String.format("%010d 65535 f\r\n",currentOffSet);
		}
		else {
			st = String.format("%010d 00000 %c\r\n",currentOffSet,entry);
		}
		pdfXREF[index] = st;
	}

	private void Jpeg2PDF_BeginDocument( float pdfPageW, float pdfPageH) {
		// The default locale is switched to English so the String.format calls without a locale
		// print ASCII digits; it is restored when the document ends.
		defLocale = Locale.getDefault();  
		Locale.setDefault(Locale.ENGLISH);

		// Page size arrives in inches and becomes 72-per-inch units, truncated; 8.5 x 11 gives 612
		// x 792.
		pageW = (int)((pdfPageW)* PDF_DOT_PER_INCH);
		pageH = (int)((pdfPageH)* PDF_DOT_PER_INCH);
		currentOffSet = 0;
		Jpeg2PDF_SetXREF( 0, currentOffSet, 'f' );
		String st =String.format("%%PDF-1.3\r\n%%%cACME%c\r\n",0xFF,0xFF);
		pdfHeader=st.getBytes(); 
		currentOffSet += pdfHeader.length;

		imgObj = 0;
		pdfObj = 2;
	}

	private Boolean Jpeg2PDF_AddJpegFile( int jpegW , int jpegH , String inJpegFileName, Boolean isColorImage ) {
		String st ;

		PdfNode pNode = new PdfNode();
		
		// Only MAX_PDF_PAGES pages fit in pdfXREF; any further page is refused with false.
		if(nodeCount >= MAX_PDF_PAGES) {
			return false;
		}
		pNode.JpegW = jpegW;
		pNode.JpegH = jpegH;
		File file = new File(inJpegFileName);
		// This file length becomes the image /Length and the number of bytes copied at write time,
		// so the file must not change between adding and finishing.
		pNode.JpegSize = (int)file.length();
		pNode.fileName = inJpegFileName;
		pNode.nextNode = null;
		float left_margin, intop_margin;
		/* if imagewidth/imageheight>pageW/pageH, made the image fill the page width */

		if(pNode.JpegW*pageH > pNode.JpegH*pageW) {
			left_margin = 0;
			// Integer arithmetic: on a 612x792 page a 1000x500 image has 1000*792 > 500*612, so it
			// spans the width and the top margin is (792 - 612*500/1000)/2 = (792 - 306)/2 = 243.
			intop_margin = (pageH-pageW*pNode.JpegH/pNode.JpegW)/2;
		}
		else {
			// Otherwise the image spans the height and is centred horizontally.
			left_margin = (pageW-pageH*pNode.JpegW/pNode.JpegH)/2;
			intop_margin = 0;
		}

		/* begin dumping PDF stream */
		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet + 2, 'n');

		// The image's xref offset was recorded at currentOffSet + 2 because preFormat starts with
		// a CRLF before the object header.
		int JpegObj;
		JpegObj = pdfObj;
		st= String.format("\r\n%d 0 obj\r\n<</Type/XObject/Subtype/Image/Filter/DCTDecode/BitsPerComponent 8/ColorSpace/%s/Width %d/Height %d/Length %d>>\r\nstream\r\n",
		pdfObj, (isColorImage?"DeviceRGB":"DeviceGray"), pNode.JpegW,pNode.JpegH,pNode.JpegSize );
		pNode.preFormat = st.getBytes();

		// The offset moves past the header text, the raw JPEG bytes and the closing text, which is
		// written at the start of pstFormat.
		currentOffSet += pNode.preFormat.length;
		currentOffSet += pNode.JpegSize;
		st ="\r\nendstream\r\nendobj\r\n";
		currentOffSet += st.length();
		pdfObj++;

		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet, 'n');
	
		// The page's Contents and Resources are pdfObj+1 and pdfObj+3, which are created in that
		// order below.
		pNode.PageObj = pdfObj;
		String st1= String.format("%d 0 obj\r\n<</Type/Page/Parent 1 0 R/MediaBox[0 0 %d %d]/Contents %d 0 R/Resources %d 0 R>>\r\nendobj\r\n",
						pdfObj, pageW, pageH,pdfObj+1, pdfObj+3 );
		st += st1;
		currentOffSet += st1.length();
		pdfObj++;

		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet, 'n');

		Locale loc = new Locale("en_US");
        // Translates to the margins, then scales the unit image square to the page minus both
        // margins; in the example above it draws at 0 243 with size 612 x 306. The explicit locale
        // keeps a point as decimal separator.
        String st2 = String.format(loc,"q\r\n1 0 0 1 %.2f %.2f cm\r\n%.2f 0 0 %.2f 0 0 cm\r\n/I%d Do\r\nQ\r\n",
			left_margin, intop_margin, pageW - 2*left_margin, pageH - 2*intop_margin, imgObj );

		// The stream's /Length refers to the next object, which holds st2.length().
		st1= String.format("%d 0 obj\r\n<</Length %d 0 R>>stream\r\n%sendstream\r\nendobj\r\n",
		       pdfObj, pdfObj+1, st2 );
		st += st1;
		currentOffSet += st1.length();
		pdfObj++;

		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet, 'n');

		st1= String.format("%d 0 obj\r\n%d\r\nendobj\r\n",
		                    pdfObj, st2.length() );
		st += st1;
		currentOffSet += st1.length();
		pdfObj++;		

		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet, 'n');

		// Maps the name /I<imgObj> to the image object; ImageC or ImageB follows the colour
		// choice.
		st1= String.format("%d 0 obj\r\n<</ProcSet[/PDF/%s]/XObject<</I%d %d 0 R>>>>\r\nendobj\r\n",
				pdfObj, isColorImage? "ImageC" : "ImageB", imgObj, JpegObj);
		st += st1;
		currentOffSet += st1.length();
		pdfObj++;

		imgObj++;

		pNode.pstFormat = st.getBytes();

		// Appended at the tail; firstNode is set only for the first page.
		nodeCount++;
		if(1 == nodeCount) {
			firstNode = pNode;
		}
		else {
			lastNode.nextNode = pNode;
		}
		lastNode = pNode;
		
		return true;
	}

	/**
	 * Builds the tailer text (catalog, page tree, xref table, trailer, startxref) and keeps
	 * counting currentOffSet. Returns the total size, or 0 when the count does not exceed header
	 * plus tailer, as with no pages.
	 */
	int Jpeg2PDF_EndDocument() {
		String st ;
		int pdfSize = 0;

		Jpeg2PDF_SetXREF( INDEX_USE_PPDF, currentOffSet, 'n');
		// The catalog takes the next free number, after the last page's objects.
		st =String.format("%d 0 obj\r\n<</Type/Catalog/Pages 1 0 R>>\r\nendobj\r\n",pdfObj);
		String stTail = st;
		currentOffSet += st.length();

		// The page tree is object 1, placed after the catalog, as each page's /Parent 1 0 R
		// expects.
		Jpeg2PDF_SetXREF( 1, currentOffSet, 'n');

		String parent="";
		// Kids lists the page objects in insertion order with the trailing space trimmed; for one
		// page it is "3 0 R".
		for(PdfNode pNode=firstNode; pNode!= null; pNode = pNode.nextNode ) {
			st = String.format("%d 0 R ", pNode.PageObj );
			parent +=  st;
		}
		int l = parent.length();
		if(parent.length()>1 && parent.charAt(l-1) == ' ' ) {
			parent = parent.substring(0,l-1);
		}
		st = String.format("1 0 obj\r\n<</Type /Pages /Kids [%s] /Count %d>>\r\nendobj\r\n", parent, nodeCount );
		stTail += st;
		currentOffSet += st.length();
		// startxref must point at the byte where the xref keyword begins.
		int xrefOffSet = currentOffSet;
		// Entries 0 to pdfObj; one page gives 8 entries: free, page tree, objects 2 to 6, catalog
		// 7.
		st= String.format("xref\r\n0 %d\r\n", pdfObj+1);
		stTail += st;
		currentOffSet += st.length();


		for(int i=0; i<=pdfObj; i++) {
			st= String.format("%s", pdfXREF[i]);
			stTail += st;
		    currentOffSet += st.length();			
		}

		// Root is the catalog, the last object number.
		st = String.format("trailer\r\n<</Root %d 0 R /Size %d>>\r\n", pdfObj, pdfObj+1 );
		stTail += st;
		currentOffSet += st.length();
		
		st = String.format("startxref\r\n%d\r\n%%%%EOF\r\n", xrefOffSet );
		stTail += st;
		currentOffSet += st.length();
		pdfTailer = stTail.getBytes();
		
		int headerSize = pdfHeader.length;
		int tailerSize = pdfTailer.length; 

		
		if( headerSize > 0 	&& 
	        tailerSize > 0		&&
	        currentOffSet > headerSize+tailerSize ) {
			pdfSize = currentOffSet;
		}    
		
		Locale.setDefault(defLocale);
		return pdfSize;
	}

	/**
	 * Writes in the same order the offsets were counted: header, then preFormat, JPEG bytes and
	 * pstFormat for each node, then the tailer. Any exception returns false. The stream is flushed
	 * and closed here.
	 */
	private Boolean Jpeg2PDF_WriteFinalDocumentAndCleanup(OutputStream fOut ) {
		
		try {
			ByteBuffer buffer;
			int nBytesOut = 0;
			int nBytes = pdfHeader.length;
			buffer = ByteBuffer.allocateDirect(pdfHeader.length);
			buffer.put(pdfHeader);
			((Buffer) buffer).position(0);
			fOut.write(buffer.array());
	    	nBytesOut += nBytes;
	    	
			for( PdfNode pNode=firstNode; pNode!= null; pNode = pNode.nextNode ) {
				nBytes = pNode.preFormat.length;
				ByteBuffer buff = ByteBuffer.allocateDirect(nBytes);
				buff.put(pNode.preFormat);
				((Buffer) buff).position(0);
				fOut.write(buff.array());
	    		nBytesOut += nBytes;
	    		
			    nBytes = pNode.JpegSize;
			    File fileIn = new File(pNode.fileName);
                FileInputStream fIn = new FileInputStream(fileIn);
                FileChannel fcIn = fIn.getChannel();
		
                // Reads until the buffer holds the JpegSize bytes recorded when the page was
                // added.
                ByteBuffer fileBuffer = ByteBuffer.allocate(pNode.JpegSize);
                ((Buffer) fileBuffer).position(0);
                try {
                    while (fileBuffer.remaining() > 0) { 
                        fcIn.read(fileBuffer);
                    }
                } finally {
                    fcIn.close();
                    fIn.close();
                }
                ((Buffer) fileBuffer).position(0);
                fOut.write(fileBuffer.array());				
				
	    		nBytesOut += nBytes;
	    		
				nBytes = pNode.pstFormat.length;
				buff = ByteBuffer.allocateDirect(nBytes);
				buff.put(pNode.pstFormat);
				((Buffer) buff).position(0);
				fOut.write(buff.array());

		    	nBytesOut += nBytes;
		    	
			}
			nBytes = pdfTailer.length;
			buffer = ByteBuffer.allocateDirect(nBytes);
			buffer.put(pdfTailer);
			((Buffer) buffer).position(0);
			fOut.write(buffer.array());
	    	nBytesOut += nBytes;
	    	
	    	fOut.flush();
	    	fOut.close();
		}
		catch (Exception e) {
			return false;
		}
		
		Locale.setDefault(defLocale);		
		return true;
	}
}
