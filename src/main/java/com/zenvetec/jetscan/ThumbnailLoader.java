/*
 * Thread that fills the adapter's thumbnails list, in order, with each document's first-page
 * bitmap. It sends the handler an empty message after every document so the rows redraw as images
 * arrive. It checks cancelled before each document and sets thumbsDone on both exits, which
 * recycleThumbnails waits for.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

class ThumbnailLoader extends Thread
{
	final FileListAdapter owner;
	final int count;
	final Handler handler;

	ThumbnailLoader(FileListAdapter o, int c, Handler h)
	{
		super();
		
		owner = o;
		count = c;
		handler = h;
	}
	
    @Override
    public void run() 
    {
    	
    	String [] parts;
    	
    	owner.thumbsDone = false;
		
    	for (int i=0; i < count; i++)
		{
    		if ( owner.cancelled)
    		{
    			owner.thumbsDone = true;
    			return;
    		}
			try
			{
				if (owner.folder == null || owner.folder.length() == 0)
				{
					parts = FileListAdapter.fileNames.get(i).split("/");
					// A name that is not "folder/name", or any exception, leaves that slot null.
					if ( parts.length == 2)
					{
						owner.thumbnails.set(i,AppSession.getFirstPageBitmap(owner.activity, parts[0], parts[1]));		
					}
				}
				else
				{
					owner.thumbnails.set(i,AppSession.getFirstPageBitmap(owner.activity, owner.folder, 
							FileListAdapter.fileNames.get(i)));			
				}

			}
			catch(Exception e)
			{
				
			}
			handler.sendEmptyMessage(0);
		}
		
   		owner.thumbsDone = true;
    }
    
}
