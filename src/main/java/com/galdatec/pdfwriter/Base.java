/*
 * Abstract root for the PDF writer objects: each subclass must reset its own state and render
 * itself as a PDFString.
 */
package com.galdatec.pdfwriter;

import java.io.UnsupportedEncodingException;

public abstract class Base {
	
	public abstract void clear() throws UnsupportedEncodingException;
    public abstract PDFString toPDFString() throws UnsupportedEncodingException;

}
