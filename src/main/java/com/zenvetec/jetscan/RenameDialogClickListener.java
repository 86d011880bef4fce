/*
 * Handles the confirm button of a folder rename dialog. It takes the typed name, or the platform
 * "untitled" string when the field is empty, shows it in the fragment's title view and saves it
 * through FolderStore.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameDialogClickListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final FoldersFragment folders;

    RenameDialogClickListener(FoldersFragment folders, EditText nameInput) {
        this.nameInput = nameInput;
        this.folders = folders;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String label = nameInput.getText().toString();
        if (label.length() == 0) {
            label = folders.getActivity().getString(
                    android.R.string.untitled);
        }

        folders.titleView.setText(label);

        // editPosition must still point at the folder being renamed; the adapter item there is the
        // folder key string.
        FolderStore.writeFolderLabel(folders.getActivity(),
                (String) folders.adapter.getItem(folders.editPosition),
                label);

    }

}
