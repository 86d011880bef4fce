/*
 * Writes every session page as a JPEG into a document tree the user picked. process creates one
 * file per page, named from the safe title plus the page number counted from 1, and copies the
 * page image into it. postprocess then shows any recorded error as a toast.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.support.v4.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.OutputStream;

final class DocumentTreeSaveTask extends TaskWithProgress {
	final DocumentFile folder;
	final Activity activity;

	DocumentTreeSaveTask(Activity owner, DocumentFile folder, Activity activity) {
		super(owner);
		this.folder = folder;
		this.activity = activity;
	}

	@Override
	void process() {

		int n = AppSession.getInstance().countPages();
		for (int i = 0; i < n; i++) {
			String displayName = AppSession.getInstance().getSafeTitle() + " Page " + Integer.toString(i + 1);
			DocumentFile file = folder.createFile("image/jpeg", displayName);

			String sourcePath = AppSession.getInstance().getPage(i).getPageImagePath();
			try {
				OutputStream outputStream = activity.getContentResolver().openOutputStream(file.getUri());
				AppUtils.copyFileToStream(sourcePath, outputStream);
			} catch (FileNotFoundException e) {
				// The error is recorded but the loop goes on, so later pages are still tried and
				// postprocess reports the error once.
				DeviceInfo.lastError = ErrorCode.ERROR_FILE;
			}

		}

	}

	@Override
	void postprocess() {
		DeviceInfo.showError(activity);
	}
}
