/*
 * Opens a folder picker when its button is clicked. It keeps the fragment and the dialog, so the
 * listener chain behind the picker can store the chosen folder and update the dialog's text.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;

final class ChangeFolderClickListener implements View.OnClickListener {

	final Fragment fragment;
	final Dialog dialog;
	
	ChangeFolderClickListener(Fragment fragment, Dialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		FolderSelectedListener fileHandler = new FolderSelectedListener(this);
		FileSelector fileSelector = new FileSelector(fragment.getActivity(), FileOperation.FOLDER_SAVE_IMG, fileHandler, null);
		fileSelector.show();
	}
}
