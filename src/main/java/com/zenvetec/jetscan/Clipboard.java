package com.zenvetec.jetscan;

import java.util.ArrayList;

public class Clipboard {
    private static ArrayList<Page> pages = new ArrayList<Page>();

    static boolean  canPaste() {
	return pages.size() > 0;
    }

    public static void clear() {
	pages.clear();
    }

    public static void copyPage(Page page) {
	// Nothing stops the same page from being added twice.
	pages.add(page);
    }

    public static void deletePage(Page page) {
	// remove matches by equals and does nothing if the page is absent.
	if (pages.size() > 0)
	    pages.remove(page);
    }

    public static int size() {
	return pages.size();
    }

    public static Page get(int i) {
	return pages.get(i);
    }
}
