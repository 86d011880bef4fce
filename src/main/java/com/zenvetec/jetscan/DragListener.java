package com.zenvetec.jetscan;

/**
 * Turns swipe-to-delete off while a row is dragged to a new place.
 */
class DragListener
        implements ScanStateListener {

    final PagesListFragment fragment;

    DragListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMoved(int from, int to) {
    }

    @Override
    public void onStopDrag() {
        // After the drag, swiping follows the swipe-to-delete preference again.
        fragment.dragSortController.setSwipeDisabled(Preferences.getSwipeToDel(fragment.getActivity()) ? false : true);
    }

    @Override
    public void onStartDrag() {
        fragment.dragSortController.setSwipeDisabled(true);
    }
}
