package com.zenvetec.jetscan;

/**
 * Callback reporting the index of the selected page.
 */
public interface IndexListener {
    public abstract void onPageSelected(int pageIndex);
}
