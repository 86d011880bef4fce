/*
 * Same rename flow as RenameDialogClickListener, started from the inline title editor when the
 * keyboard's Done action fires; afterwards it hides the editor.
 */
package com.zenvetec.jetscan;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RenameOnEditorActionListener implements TextView.OnEditorActionListener {
    final FoldersFragment folders;

    RenameOnEditorActionListener(FoldersFragment folders) {
        this.folders = folders;
    }

    @Override
    public boolean onEditorAction(
            TextView view,
            int actionId, KeyEvent event) {

        // Other IME actions are ignored, so the label is saved only on Done.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String label = folders.titleEdit.getText().toString();
            if (label.length() == 0) {
                label = folders.getActivity().getString(
                        android.R.string.untitled);
            }
            folders.titleView.setText(label);

            FolderStore.writeFolderLabel(folders.getActivity(),
                    (String) folders.adapter.getItem(folders.editPosition),
                    label);

            folders.hideRenameEditor();
        }
        // Returns false even after handling Done, so the default Done behaviour still runs.
        return false;
    }
}
