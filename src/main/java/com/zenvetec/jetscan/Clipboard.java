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

    // The same clipboard for the new generation's pages (ScanPage): copy and paste in the pages
    // list, paste into a document in the documents list.
    private static ArrayList<ScanPage> items = new ArrayList<ScanPage>();

    static boolean hasItems() {
	return items.size() > 0;
    }

    public static void clearItems() {
	items.clear();
    }

    public static void addItem(ScanPage page) {
	items.add(page);
    }

    public static void removeItem(ScanPage page) {
	items.remove(page);
    }

    public static int getCount() {
	return items.size();
    }

    public static ScanPage getItem(int i) {
	return items.get(i);
    }
}
