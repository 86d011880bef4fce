package com.zenvetec.jetscan;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Writes the open document as PDF into the given stream (the file the user chose), then shows
 * the error, if any, or where the file was saved.
 */
final class DocumentSaveTask extends TaskWithProgress {

	final Activity activity;
	final OutputStream outputStream;
	final Uri uri;

	DocumentSaveTask(Activity activity, Fragment fragment, OutputStream outputStream, Uri uri) {
		super(activity);
		this.activity = activity;
		this.outputStream = outputStream;
		this.uri = uri;
	}

	@Override
	void process() {
		PDFUtils.saveDocAsPDF(AppSession.getInstance(), activity, outputStream);
	}

	@Override
	void postprocess() {
		if (DeviceInfo.lastError != ErrorCode.ERROR_OK) {
			DeviceInfo.showError(activity);
		} else {
			Toast.makeText(activity, activity.getString(R.string.filesaved) + " " + uri.getLastPathSegment(),
					Toast.LENGTH_LONG).show();
		}
	}
}
