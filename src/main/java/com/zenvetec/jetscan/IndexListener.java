package com.zenvetec.jetscan;

/**
 * Callback told the list position of a row flung off the list, to remove it.
 */
public interface IndexListener {
    public abstract void onRemove(int position);
}
