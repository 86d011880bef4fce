/*
 * Receives the folder picked in FileSelector and hands it, with the legacy flag, to a new
 * FolderSaveTask that stores it.
 */
package com.zenvetec.jetscan;

import com.galdatec.FileSelector.OnHandleFileListener;

class FolderSelectedListener implements OnHandleFileListener {

	final ChangeFolderClickListener parent;

	FolderSelectedListener(ChangeFolderClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void handleFile(String folderPath, boolean legacy) {

		new FolderSaveTask(this, parent.fragment.getActivity(), legacy, folderPath);
	}

}
