/*
 * Stores a folder chosen in the picker as the pages export folder and refreshes the export
 * dialog's text to show it. onAppOwned reaches the fragment and the dialog through the
 * FolderSelectedListener and ChangeFolderClickListener chain.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.widget.TextView;

class FolderSaveTask extends AppOwnedAlert {

	final FolderSelectedListener parent;
	final String folderPath;

	FolderSaveTask(FolderSelectedListener parent, Activity activity, boolean legacy, String folderPath) {
		super(activity, legacy);
		this.parent =  parent;
		this.folderPath = folderPath;
	}

	@Override
	void onAppOwned(Activity activity) {

		Preferences.setPagesDir(parent.parent.fragment.getActivity(), folderPath);
		String description = parent.parent.fragment.getActivity().getString(R.string.willbesaved) + "\n" + DeviceInfo.getPagesDir(parent.parent.fragment.getActivity());
		TextView textView = ((TextView) parent.parent.dialog.findViewById(R.id.foldertext));
		textView.setText(description);
	}

}
