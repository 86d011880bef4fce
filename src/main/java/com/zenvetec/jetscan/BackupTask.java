/*
 * Deletes the documents selected in the DocsFragment's adapter from its current folder. Afterwards
 * it reloads the list, clears the selection, scrolls back near the old first visible row and
 * refreshes the folder list.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class BackupTask extends TaskWithProgress {
    final BackupClickListener listener;

    BackupTask(BackupClickListener backupClickListener, Activity activity) {
        super(activity);
        this.listener = backupClickListener;
    }

    @Override
    void process() {
        AppSession.deleteDocuments(this.listener.parent.getActivity(),
                this.listener.parent.folderId,
                this.listener.parent.adapter.getSelectedFiles());
    }

    @Override
    void postprocess() {
        int pos = this.listener.parent.getListView().getFirstVisiblePosition();
        this.listener.parent.adapter.refresh();
        this.listener.parent.adapter.clearSelection();
        // The old first visible row is clamped to the new last row: first visible 4 with 2 rows
        // left gives 1. An empty list gives -1, which skips the scroll.
        pos = Math.min(pos, this.listener.parent.adapter.getCount() - 1);
        if (pos >= 0) this.listener.parent.getListView().setSelectionFromTop(pos, 0);
        this.listener.parent.refreshFolders();
    }
}
