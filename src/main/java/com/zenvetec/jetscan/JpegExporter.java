/*
 * Lets the user export session pages as JPEGs. From Lollipop on, unless the export-folders
 * preference is set, it opens the system folder-tree picker, and handleTreeResult starts a
 * DocumentTreeSaveTask for the chosen tree. Otherwise a dialog shows the pages folder with buttons
 * to save there, cancel, or change the folder.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Exports Jpeg images to a folder
 * 
 * 
 */
public class JpegExporter {

	static void showFolderDialog(Fragment parent) {

		// ACTION_OPEN_DOCUMENT_TREE exists from API 21 on; its result comes back under
		// requestOpenTree to handleTreeResult.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !Preferences.getUseExportFolders(parent.getActivity())) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			parent.startActivityForResult(intent, DeviceInfo.requestOpenTree);
		} else {

			// Create custom dialog object
			final Dialog dialog = new Dialog(parent.getActivity());
			dialog.setContentView(R.layout.filename_dialog);

			// The checkbox is filled from preferences but hidden, so it cannot be changed in this
			// dialog.
			final CheckBox notUseDefaultFolderCheckbox = (CheckBox) dialog.findViewById(R.id.not_use_default_folder);
			notUseDefaultFolderCheckbox.setChecked(Preferences.getNotUseDefaultFolder(parent.getActivity()));
			notUseDefaultFolderCheckbox.setVisibility(View.GONE);

			// Set dialog title
			dialog.setTitle(parent.getActivity().getString(R.string.savejpegs));

			// The file name field is hidden; SaveJpegsTask builds each page's file name from the
			// title and the page number.
			View fileNameView = dialog.findViewById(R.id.fileName);
			fileNameView.setVisibility(View.GONE);

			String description = parent.getActivity().getString(R.string.willbesaved_m) + "\n" + DeviceInfo.getPagesDir(parent.getActivity());
			TextView textView = ((TextView) dialog.findViewById(R.id.foldertext));
			textView.setText(description);

			View save = dialog.findViewById(R.id.fileSaveLoad);
			save.setOnClickListener(new SaveClickListener(parent));

			// if decline button is clicked, close the custom dialog
			View cancel = dialog.findViewById(R.id.fileCancel);
			cancel.setOnClickListener(new DismissClickListener2(dialog));

			View folderButton = dialog.findViewById(R.id.changeFolder);
			folderButton.setOnClickListener(new ChangeFolderClickListener(parent, dialog));

			dialog.show();
		}
	}

	/**
	 * Returns true for any requestOpenTree result, even one with no URI, and false for other
	 * codes. A tree that cannot be written shows an access-denied toast instead of saving.
	 */
	public static boolean handleTreeResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boolean result = true;

		if (requestCode == DeviceInfo.requestOpenTree) {
			Uri uri = data != null ? data.getData() : null;
			if (uri != null) {
				DocumentFile targetDocument;
				targetDocument = DocumentFile.fromTreeUri(activity, uri);

				if (!targetDocument.canWrite()) {
					Toast.makeText(activity, R.string.accessDenied, Toast.LENGTH_LONG).show();
				} else {
					new DocumentTreeSaveTask(activity, targetDocument, activity);
				}
			}
		} else {
			result = false;
		}
		return result;
	}
}
