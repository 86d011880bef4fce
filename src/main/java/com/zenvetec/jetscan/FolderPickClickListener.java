/*
 * Handles the change-folder button of PageFragment's save-image dialog by opening a FileSelector
 * in folder-save mode on the fragment's activity. The chosen folder is delivered to a
 * FolderSelectedListener2, which reaches the fragment back through this listener.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.FileSelector.OnHandleFileListener;

class FolderPickClickListener implements View.OnClickListener {

    final PageFragment fragment;
    final Dialog dialog;

    FolderPickClickListener(PageFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OnHandleFileListener onHandleFileListener = new FolderSelectedListener2(this);

        FileSelector fileSelector = new FileSelector(fragment.getActivity(),
                FileOperation.FOLDER_SAVE_IMG, onHandleFileListener, null);
        fileSelector.show();
    }
}
