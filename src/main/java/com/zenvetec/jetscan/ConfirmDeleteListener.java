/*
 * Dialog click handler that deletes every page whose selection flag is set, then reloads the page
 * list and, in two-pane layout, the detail pane.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.ListView;

class ConfirmDeleteListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    ConfirmDeleteListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSession.getInstance().deletePages(fragment.adapter.getSelectedFlags());
        ((BaseToolbarActivity) fragment.getActivity()).backAsUp = true;
        if (fragment.twoPane) {
            ((PagesListActivity) fragment.getActivity()).refreshDetail();
        }
        ListView listView = fragment.getListView();
        // The first visible row is read before the refresh, so the list can scroll back to it
        // instead of jumping to the top.
        int top = listView.getFirstVisiblePosition();
        fragment.adapter.refresh();
        fragment.adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(top, 0);
    }
}
