package com.zenvetec.jetscan;

/**
 * A page's saved state inside a DocumentState.
 */
class PageState {
	String pageName;
	String pageSettings;
	String pageText;
	int pageFlags;
}
