package com.zenvetec.jetscan;

/**
 * Switches the drag controller on network changes. On loss, drag is enabled only when the
 * swipe-to-delete preference is off.
 */
class ConnectivityListener
        implements ScanStateListener {
    final DocsFragment parent;

    ConnectivityListener(DocsFragment frag) {
        this.parent = frag;
    }

    @Override
    public void onNetworkLost() {
        if (Preferences.getSwipeToDel(this.parent.getActivity()))
            this.parent.dragController.setDragEnabled(false);
        else
            this.parent.dragController.setDragEnabled(true);
    }

    @Override
    public void onItemMoved(int oldItem, int newItem) {
    }

    @Override
    public void onNetworkAvailable() {
        this.parent.dragController.setDragEnabled(true);
    }
}
