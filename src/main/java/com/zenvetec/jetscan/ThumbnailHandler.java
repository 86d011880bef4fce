/*
 * Handler bound to the creating thread's looper; any message makes the owning adapter rebuild its
 * rows and redraw.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class ThumbnailHandler extends Handler 
{

	final FileListAdapter owner;

	ThumbnailHandler(FileListAdapter o)
	{
		super();
		owner = o;
	}
	
    @Override
    public void handleMessage(Message msg) 
    {
    	owner.notifyDataSetChanged();
    }
}
