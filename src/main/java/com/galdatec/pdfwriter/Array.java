/*
 * Builds PDF array content on top of EnclosedContent. The constructor sets "[ " and "]" as the
 * begin and end keywords, and each added item is followed by a space.
 */
package com.galdatec.pdfwriter;

import java.io.UnsupportedEncodingException;

public class Array extends EnclosedContent {

	public Array() {
		super();

        setBeginKeyword("[ ", false, false);
        setEndKeyword("]", false, false);
	}

    public void addItem(final PDFString item) throws UnsupportedEncodingException {
        addContent(item);
        addSpace();
    }

    public void addItem(final String stringItem) throws UnsupportedEncodingException {
        addContent(stringItem);
        addSpace();
    }

    /**
     * Adds the items in array order; an empty array adds nothing.
     */
    public void addItemsFromStringArray(final String arrayStringItem[]) throws UnsupportedEncodingException {
        for (String stringItem : arrayStringItem) {
            addItem(stringItem);
        }
    }

}
