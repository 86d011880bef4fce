package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies, moves, deletes and shares the documents selected in a document list.
 * FileListAdapter.selected flags each entry of the list by its index.
 */
class FileOperations {

	private static ArrayList<String> selectedNames(ArrayList<String> fileNames) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < fileNames.size() && i < FileListAdapter.selected.size(); i++) {
			if ((boolean) FileListAdapter.selected.get(i))
				names.add(fileNames.get(i));
		}
		return names;
	}

	// Copies the selected documents into folder; documents already there stay as they are.
	void copyFiles(Activity activity, String folder, ArrayList<String> fileNames) {
		AppSession.moveDocuments(activity, null, selectedNames(fileNames), folder, false);
	}

	// Moves the selected documents into folder.
	void moveFiles(Activity activity, String folder, ArrayList<String> fileNames) {
		AppSession.moveDocuments(activity, null, selectedNames(fileNames), folder, true);
	}

	void deleteFiles(Activity activity, String folder, ArrayList<String> fileNames) {
		AppSession.deleteDocuments(activity, folder, selectedNames(fileNames));
	}

	// Gives the selected documents default names again, numbered in list order.
	void renameFiles(Activity activity, String folder, ArrayList<String> fileNames) {
		ArrayList<String> names = selectedNames(fileNames);
		for (int i = 0; i < names.size(); i++)
			AppSession.renameDocument(activity, folder, names.get(i), Preferences.buildDefaultName(activity, i + 1));
	}

	// Sends the selected documents as PDFs in one ACTION_SEND_MULTIPLE intent.
	void shareFiles(Activity activity, String folder, ArrayList<String> fileNames) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String name : selectedNames(fileNames)) {
			AppSession doc = new AppSession(activity, folder, name);
			doc.loadPages(doc.readPageNames());
			String pdfCachePath = AppUtils.getPdfCachePath(activity, doc.getSafeTitle());
			PDFUtils.saveDocAsPDF(doc, activity, pdfCachePath);
			if (new File(pdfCachePath).length() > 0)
				uris.add(Uri.fromFile(new File(pdfCachePath)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/pdf");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(intent);
	}
}
