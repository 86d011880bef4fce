package com.zenvetec.jetscan;

/**
 * How DragSortController hands on swiped-away rows. The lists use SINGLE_UNDO: one row at a time,
 * each confirmed by the callback's own dialog.
 */
public enum DragSortMode {
    SINGLE_UNDO
}
