/*
 * Saves the view's rotated bitmap as the given page off the UI thread, after storing a backup of
 * the page. It then posts an empty message so the handler's listener runs only after the save. The
 * view's lock is held throughout.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

class RotationThread extends Thread
{
	final RotationController owner;
	final int position;
	final Handler callback;

	RotationThread(RotationController owner, int position, Handler callback)
	{
		this.owner = owner;
		this.position = position;
		this.callback = callback;
	}

	@Override
	public void run() 
	{
		// Holds the view's lock across the backup, the save and the message.
		synchronized(this.owner.view) 
	    {
			AppSession cdoc = AppSession.getInstance();
			ScanPage curPage = cdoc.getPage(this.position);
			curPage.saveBackup();
			
	    	this.owner.view.imageBitmap.isRecycled();
			curPage.savePage(this.owner.view.imageBitmap, 90, true, false);
	    	this.owner.view.imageBitmap.isRecycled();
			
			callback.sendEmptyMessage(0);
		}
	}
}
