/*
 * Deletes one page by its index after confirmation, then reloads the list adapter and, in two-pane
 * layout, the detail pane, keeping the scroll position.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class DeleteOnePageConfirmListener
        implements DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    final int position;

    DeleteOnePageConfirmListener(PagesListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSession.getInstance().deletePage(position);
        ((BaseToolbarActivity) fragment.getActivity()).backAsUp = true;
        // The scroll position is taken before the refresh, so setSelectionFromTop can bring the
        // same row back to the top.
        int top = fragment.getListView().getFirstVisiblePosition();
        fragment.adapter.refresh();
        if (fragment.twoPane) {
            ((PagesListActivity) fragment.getActivity()).refreshDetail();
        }
        fragment.getListView().setSelectionFromTop(top, 0);
    }
}
