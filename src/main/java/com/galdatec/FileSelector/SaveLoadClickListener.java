/*
 * Handles the confirm click of a file selector dialog: it builds a path from the selector's
 * current folder and typed name, checks that path against the operation, and then either shows an
 * error toast or passes the path to the selector's file handler and closes the dialog. The name
 * check runs first and blocks empty names for every operation except folder operations.
 */
package com.galdatec.FileSelector;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenvetec.jetscan.R;

import java.io.File;

public class SaveLoadClickListener implements View.OnClickListener {
	private final FileOperation mOperation;
	private final FileSelector mFileSelector;
	private final Context mContext;
	
	public SaveLoadClickListener(FileOperation operation, FileSelector fileSelector, Context context) {
		mOperation = operation;
		mFileSelector = fileSelector;
		mContext = context;
	}
	
	/**
	 * Returns false and shows a modal alert only when a non-folder operation has an empty name;
	 * folder operations accept any name, including an empty one.
	 */
	boolean checkFileName(String path) {
		boolean result = true;
		
		if (!FileSelector.isFolderOperation(mOperation) && path.length() == 0) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    builder.setMessage(R.string.fileNameFirstMessage);
		    builder.setNeutralButton(android.R.string.ok, null);
		    builder.show();
		    result = false;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		String filename = mFileSelector.getSelectedFileName();
		if (checkFileName(filename)) {
			String path;
			if (FileSelector.isFolderOperation(mOperation)) {
				path = mFileSelector.getCurrentLocation().getAbsolutePath();
			} else {
				// For example, location /data/x and name a.pdf give /data/x/a.pdf.
				path = mFileSelector.getCurrentLocation().getAbsolutePath() + File.separator + filename;
			}

			int errorMessageId = 0;
			File file = new File(path);
			switch (mOperation) {
				case LOAD:
					if (!file.exists()) {
						errorMessageId = R.string.missingFile;
					} else if(!file.canRead()) {
						errorMessageId = R.string.accessDenied;
					}
					break;
				// Every operation other than LOAD fails only if the file already exists and cannot
				// be written; a missing file passes.
				default:
					if(file.exists() && !file.canWrite()) {
						errorMessageId = R.string.cannotSaveFileMessage;
					}
					break;
			}
			
			// Zero means no check failed; the handler also receives whether the path is app-owned,
			// and the dialog is dismissed only after the handler returns.
			if (errorMessageId != 0) {
				Toast toast = Toast.makeText(mContext, errorMessageId, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				mFileSelector.mOnHandleFileListener.handleFile(path ,
						mFileSelector.isAppOwned(path));
				mFileSelector.dismiss();
			}
		}
	}

}
