package com.zenvetec.jetscan;

import android.widget.AbsListView;

/**
 * Told by DragSortController that the row at a list position was swiped off the list.
 */
public interface ListItemLongClickCallback {
    ListSelectionResult onItemSwiped(AbsListView listView, int position);
}
