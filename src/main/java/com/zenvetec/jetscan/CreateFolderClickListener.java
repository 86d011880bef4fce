/*
 * On the dialog's confirm button, creates a directory named by the fixed folderName, labels it
 * with the text in the edit field at click time, and refreshes the FoldersFragment's folder list.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.EditText;

class CreateFolderClickListener
        implements DialogInterface.OnClickListener {
    final FoldersFragment listener;
    final String folderName;
    final EditText nameEdit;

    CreateFolderClickListener(FoldersFragment onFolderClickListener,
                              String folderName, EditText editText) {
        this.listener = onFolderClickListener;
        this.folderName = folderName;
        this.nameEdit = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the directory already exists, mkdirs fails and no label is written, so an existing
        // folder keeps its old label.
        FolderStore.createFolder(this.listener.getActivity(), this.folderName,
                this.nameEdit.getText().toString());
        this.listener.refreshFolders();
    }
}
