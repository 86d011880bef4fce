/*
 * Move job run through TaskWithProgress: process passes the adapter's folder and its whole static
 * file-name list to FileOperations.moveFiles, then postprocess reloads that list and refreshes the
 * rows.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class MoveTask extends TaskWithProgress {

	final FileListAdapter owner;
	
	final Activity activity;
	
	MoveTask(FileListAdapter o, Activity context, Activity a)
	{
		super(context);
		
		owner = o;
		
		activity = a;
	}

	@Override
	void process()
	{
		/* This class uses available file operations */
		FileOperations fileMgr = new FileOperations();
		fileMgr.moveFiles(activity, owner.folder, owner.fileNames);
	}
	
	@Override
	void postprocess()
	{
		owner.loadFileList();
		owner.notifyDataSetChanged();
	}

}
