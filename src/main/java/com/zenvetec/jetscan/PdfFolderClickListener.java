/*
 * Acts both as the button's click handler and as the callback of the folder selector it opens, so
 * the chosen folder comes back to handleFile. There the folder is stored as the PDF folder inside
 * AppOwnedAlert's onAppOwned, and the dialog's folder line is rewritten.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.FileSelector.OnHandleFileListener;

/**
 * Change-folder button of the PDF file-name dialog: the folder picked becomes the PDF folder and
 * is shown in the dialog.
 */
final class PdfFolderClickListener implements View.OnClickListener, OnHandleFileListener {

	final Activity activity;
	final Dialog dialog;

	PdfFolderClickListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		new FileSelector(activity, FileOperation.FOLDER_SAVE_PDF, this, null).show();
	}

	@Override
	public void handleFile(final String folderPath, boolean alert) {
		new AppOwnedAlert(activity, alert) {
			@Override
			void onAppOwned(Activity owner) {
				// The label is then filled from DeviceInfo.getPdfDir, not from folderPath, so it
				// shows what the settings now return.
				Preferences.setPdfsDir(activity, folderPath);
				((TextView) dialog.findViewById(R.id.foldertext)).setText(
						activity.getString(R.string.willbesaved) + "\n" + DeviceInfo.getPdfDir(activity));
			}
		};
	}
}
