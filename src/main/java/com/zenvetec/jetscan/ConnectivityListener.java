package com.zenvetec.jetscan;

/**
 * Drag listener of the document list (DragDropListView calls onStartDrag when a drag
 * starts and onStopDrag when it ends): swiping is off during a drag, and afterwards follows
 * the swipe-to-delete preference.
 */
class ConnectivityListener
        implements ScanStateListener {
    final DocsFragment parent;

    ConnectivityListener(DocsFragment frag) {
        this.parent = frag;
    }

    @Override
    public void onStopDrag() {
        if (Preferences.getSwipeToDel(this.parent.getActivity()))
            this.parent.dragController.setSwipeDisabled(false);
        else
            this.parent.dragController.setSwipeDisabled(true);
    }

    @Override
    public void onItemMoved(int oldItem, int newItem) {
    }

    @Override
    public void onStartDrag() {
        this.parent.dragController.setSwipeDisabled(true);
    }
}
