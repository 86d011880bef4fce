/*
 * Abstract holder of PDFString pieces kept in insertion order; subclasses fill mList, and clear
 * empties it.
 */
package com.galdatec.pdfwriter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class List extends Base {

	protected ArrayList<PDFString> mList = new java.util.ArrayList<PDFString>();

    @Override
    public void clear() throws UnsupportedEncodingException {
        mList.clear();
    }
	
	/**
	 * Concatenates the elements in list order, adding no separator between them.
	 */
	protected PDFString renderList() {
		PDFStringBuilder resultString = new PDFStringBuilder();
		
		for (int i = 0; i < mList.size(); i++) {
			resultString.append(mList.get(i));
		}
		return resultString.toPDFString();
	}
	

}
