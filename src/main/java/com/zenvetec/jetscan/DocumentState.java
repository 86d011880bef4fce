package com.zenvetec.jetscan;

import java.util.ArrayList;

/**
 * A document's saved state, from which AppSession rebuilds it in a new scan folder.
 */
class DocumentState {
	String title;
	long timestamp;
	// PageState entries.
	ArrayList pages = new ArrayList();
	ArrayList pageMarks;
	boolean enabled;
	int lastIndex;
}
