/*
 * Takes the folder path and notUseDefaults flag reported by the FileSelector and hands both, with
 * the fragment's activity, to a new FolderHintDialog.
 */
package com.zenvetec.jetscan;

import com.galdatec.FileSelector.OnHandleFileListener;

class FolderSelectedListener2 implements OnHandleFileListener {
    final FolderPickClickListener folderPickListener;

    FolderSelectedListener2(FolderPickClickListener folderPickListener) {
        this.folderPickListener = folderPickListener;
    }

    @Override
    public void handleFile(String folderPath, boolean notUseDefaults) {
        new FolderHintDialog(this, folderPickListener.fragment.getActivity(), notUseDefaults, folderPath);
    }
}
