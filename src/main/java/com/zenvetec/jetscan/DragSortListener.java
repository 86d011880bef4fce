package com.zenvetec.jetscan;

import android.widget.AbsListView;

/**
 * A list item swiped off the list asks, on the UI thread, to delete that page.
 */
class DragSortListener
        implements ListItemLongClickCallback {

    final PagesListFragment fragment;

    DragSortListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ListSelectionResult onItemSwiped(AbsListView absListView, int position) {
        final int pageIndex = (int) fragment.adapter.getItemId(position);
        fragment.getActivity().runOnUiThread(new ItemLongClickRunnable(this, pageIndex));
        // Always returns null.
        return null;
    }
}
