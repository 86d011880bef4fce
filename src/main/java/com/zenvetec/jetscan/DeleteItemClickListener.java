/*
 * Deletes the single document at a stored list position from the DocsFragment's current folder. It
 * then reloads the adapter, scrolls back near the old first visible row and refreshes the folder
 * list.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final DocsFragment parent;
    final int position;

    DeleteItemClickListener(DocsFragment frag, int position) {
        this.parent = frag;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((BaseToolbarActivity) this.parent.getActivity()).backAsUp = true;

        // The name is looked up before refresh reloads the adapter, while position still indexes
        // the rows the dialog was built for.
        AppSession.deleteDocument(this.parent.getActivity(),
                this.parent.folderId,
                (String) this.parent.adapter.getItem(this.position));
        int pos = this.parent.getListView().getFirstVisiblePosition();
        this.parent.adapter.refresh();
        // Example: first visible 5 with 3 rows left after the delete gives 2.
        pos = Math.min(pos, this.parent.adapter.getCount() - 1);
        if (pos >= 0) this.parent.getListView().setSelectionFromTop(pos, 0);
        this.parent.getListView().setSelectionFromTop(pos, 0);
        this.parent.refreshFolders();
    }
}
