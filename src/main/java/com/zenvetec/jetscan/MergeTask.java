/*
 * Merges the DocsFragment's selected documents into the RenameClickListener's document. process
 * copies each selected document's pages into it in selection order, titles it with the dialog's
 * text and saves it; only after that does it delete the selected source documents. postprocess
 * toasts a failure if the fragment still has an activity, and always reloads the document and
 * folder lists.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

class MergeTask extends TaskWithProgress {
    final RenameClickListener listener;
    /**
     * Written by process and read by postprocess; volatile makes the write visible if the two run
     * on different threads.
     */
    private volatile Exception error;

    MergeTask(RenameClickListener renameClickListener, Activity activity) {
        super(activity);
        this.listener = renameClickListener;
    }

    @Override
    void process() {
        // Any exception skips the remaining steps, so a failure while copying or saving leaves the
        // selected source documents in place.
        try {
            ArrayList arrayList = this.listener.parent.adapter.getSelectedFiles();
            int arrLen = arrayList.size();
            for (int i = 0; i < arrLen; i++) {
                this.listener.document.copyPagesFrom(this.listener.parent.getActivity(),
                        this.listener.parent.folderId, (String) arrayList.get(i), false);
            }
            this.listener.document.setTitle(this.listener.nameEdit.getText().toString());
            this.listener.document.save();
            // The selection is read a second time here, so it must not change while the task runs.
            AppSession.deleteDocuments(
                    this.listener.parent.getActivity(),
                    this.listener.parent.folderId,
                    this.listener.parent.adapter.getSelectedFiles());
        } catch (Exception ex) {
            this.error = ex;
            Log.e("MergeTask", "Merge failed", ex);
        }
    }

    @Override
    void postprocess() {
        if (this.error != null && this.listener.parent.getActivity() != null) {
            Toast.makeText(this.listener.parent.getActivity(), "Merge failed",
                    Toast.LENGTH_LONG).show();
        }
        this.listener.parent.adapter.refresh();
        this.listener.parent.refreshFolders();
    }
}
