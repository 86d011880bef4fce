package com.zenvetec.jetscan;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Copies pages from every selected document into the target, titles and saves it, then deletes the
 * sources.
 */
class MergeTask extends TaskWithProgress {
    final RenameClickListener listener;

    MergeTask(RenameClickListener renameClickListener, Activity activity) {
        super(activity);
        this.listener = renameClickListener;
    }

    @Override
    void process() {
        try {
            // Sources are deleted only after save succeeds. Any exception before that leaves them
            // intact.
            ArrayList arrayList = this.listener.parent.adapter.getSelectedFiles();
            int arrLen = arrayList.size();
            for (int i = 0; i < arrLen; i++) {
                this.listener.document.copyPagesFrom(this.listener.parent.getActivity(),
                        this.listener.parent.folderId, (String) arrayList.get(i), false);
            }
            this.listener.document.setTitle(this.listener.nameEdit.getText().toString());
            this.listener.document.save();
            AppSession.deleteDocuments(
                    this.listener.parent.getActivity(),
                    this.listener.parent.folderId,
                    this.listener.parent.adapter.getSelectedFiles());
        } catch (Exception ex) {
        }
    }

    @Override
    void postprocess() {
        this.listener.parent.adapter.refresh();
        this.listener.parent.refreshFolders();
    }
}
