/*
 * On an index removal callback, looks up the page at that index and passes it to the adapter's
 * addItem.
 */
package com.zenvetec.jetscan;

class PageRemoveListener
        implements IndexListener {

    final PagesListFragment fragment;

    PageRemoveListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemove(int item) {
        fragment.adapter.addItem(fragment.adapter.getItem(item));
    }
}
