package com.zenvetec.jetscan;

/**
 * Enables or disables drag sorting as network state changes.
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
    public void onNetworkLost() {
        // On network loss, drag sorting is enabled only when swipe-to-delete is off.
        fragment.dragSortController.setEnabled(Preferences.getSwipeToDel(fragment.getActivity()) ? false : true);
    }

    @Override
    public void onNetworkAvailable() {
        fragment.dragSortController.setEnabled(true);
    }
}
