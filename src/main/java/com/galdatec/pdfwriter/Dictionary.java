/*
 * PDF dictionary content: EnclosedContent delimited by the << and >> keywords.
 */
package com.galdatec.pdfwriter;

public class Dictionary extends EnclosedContent {

	public Dictionary() {
		super();
		setBeginKeyword("<<", false, true);
		setEndKeyword(">>", false, true);
	}

}
