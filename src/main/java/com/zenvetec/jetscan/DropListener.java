/*
 * Applies a finished drag-and-drop reorder: moves the page with its thumbnail and flag, selects
 * the new row and saves the session.
 */
package com.zenvetec.jetscan;

class DropListener
        implements PositionListener {

    final PagesListFragment fragment;

    final DragDropListView listView;

    DropListener(PagesListFragment fragment, DragDropListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onPositionChanged(int currentPosition, int finalPosition) {
        fragment.adapter.moveItem(currentPosition, finalPosition);
        listView.setSelection(finalPosition);
        AppSession.getInstance().save();

        // In two-pane layout the moved page becomes the current page, so the detail pane and
        // callbacks follow it.
        if (fragment.twoPane) {
            ((PagesListActivity) fragment.getActivity()).refreshDetail();
            AppSession.setCurrentPage(finalPosition);
            fragment.callbacks.onUpdate();
        }
    }
}
