/*
 * Runnable run on the UI thread that asks the page list fragment to confirm deleting the page at
 * position.
 */
package com.zenvetec.jetscan;

class ItemLongClickRunnable
        implements Runnable {

    final DragSortListener outer;

    final int position;

    ItemLongClickRunnable(DragSortListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void run() {
        outer.fragment.confirmDeleteOnePage(position);
    }
}
