package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdatec.FileSelector.OnHandleFileListener;

import java.io.File;

/**
 * Opens the PDF picked in the library file selector as pages, like a PDF picked through the
 * system document picker.
 */
final class PdfFileSelectListener implements OnHandleFileListener {

	final Activity activity;
	final boolean create;
	final String folderBasePath;

	PdfFileSelectListener(Activity activity, boolean create, String folderBasePath) {
		this.activity = activity;
		this.create = create;
		this.folderBasePath = folderBasePath;
	}

	@Override
	public void handleFile(String filePath, boolean newDoc) {
		Intent intent = new Intent().setData(Uri.fromFile(new File(filePath)));
		new OpenPdfJob(activity, intent, activity, create, folderBasePath);
	}
}
