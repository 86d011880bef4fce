package com.zenvetec.jetscan;

// entry of the displayed (possibly filtered) file list
public class ListEntry {
	int index;
	/**
	 * Offsets into the title or date text; -1 when no filter is set.
	 */
	int matchStart;
	int matchEnd;
	boolean matchOnDate;
}
