/*
 * Backs the scan list view and keeps three parallel lists indexed alike: fileNames, selected and
 * thumbnails. loadFileList fetches one folder's document names, or every folder's names as
 * "folder/name" when folder is empty, and applies the stored order. It then sets one false
 * selection flag per name and starts a ThumbnailLoader thread that fills thumbnails. Every
 * notifyDataSetChanged rebuilds items, the visible rows, which map display positions to fileNames
 * indexes and, under a text filter, record where the title or date matched. The file actions start
 * task classes whose postprocess reloads the list and refreshes the rows.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/* Display scans in a list form */

public class FileListAdapter extends BaseAdapter  
{
    public LayoutInflater inflater;
    /**
     * Bitmaps by fileNames index; a slot stays null until the loader thread fills it and is nulled
     * again on recycling.
     */
    public ArrayList<Object> thumbnails;
	/**
	 * Boolean flags by fileNames index; static, so every adapter instance shares them, and each
	 * reload resets them.
	 */
	public static ArrayList<Object> selected = new ArrayList<Object>();

	private boolean grabEnabled = false;
	
	/**
	 * Side outputs of matchesFilter that rebuildItems copies into the matching entry.
	 */
	private int matchStart;
	
	private boolean matchOnDate;
	
	/**
	 * Set by recycleThumbnails to stop the loader thread, which checks it before each document.
	 */
	volatile Boolean cancelled = false;
	
	/**
	 * False while a loader may be running; recycleThumbnails polls it before freeing bitmaps.
	 * Starting true lets the first recycle go ahead without waiting.
	 */
	volatile Boolean thumbsDone = true;

	/**
	 * Upper-cased search text; empty means every document is shown.
	 */
	private String filter = "";

	/**
	 * Document names in stored display order; static, so ThumbnailLoader and the task classes read
	 * the same list.
	 */
	static ArrayList<String> fileNames = new ArrayList<String>(); 

	/**
	 * Visible rows: items[p].index is the fileNames index for display position p.
	 */
	public ListEntry[] items;
	
	
	
    Activity activity;
    
    String folder;
    
    public FileListAdapter(Activity a, String f) 
    {
    	folder = f;
   	
    	activity = a;

    	loadFileList();
    	
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    /**
     * Searches fileNames[i] for the filter, first in its title and then in its formatted modified
     * date, and records the offset and which text matched. Example: filter "INV" and title
     * "Invoice 3" give matchStart 0 and matchOnDate false.
     */
    private boolean matchesFilter(int i)
    {

    	String title;
		
		if (folder == null || folder.length() == 0)
		{
	    	// In all-scans mode the searched title carries a "folder/" prefix, so the filter can
	    	// also hit the folder name; a name without exactly one slash never matches.
	    	String [] parts = fileNames.get(i).split("/");

	    	if ( parts.length != 2)
	    		return false;
			
			title = parts[0] + "/" + AppSession.getDocumentTitle(activity, parts[0], parts[1]);
		}
		else
		{
			title = AppSession.getDocumentTitle(activity, folder, fileNames.get(i));
		}
    	

    	
		// setFilter has already upper-cased the filter, so this is a case-insensitive substring
		// search in the default locale.
		int index = title.toUpperCase(Locale.getDefault()).indexOf(filter);

		if (index != -1)
		{
			matchStart = index;
			matchOnDate = false;
			return true;
		}
	

		Date date = AppSession.getModifiedDate(activity, folder, fileNames.get(i));
		
		// Same date format that getView shows after its modified prefix, so an offset found here
		// lines up there.
		String dateString = DateFormat.getDateInstance().format(date);
		
		index = dateString.toUpperCase(Locale.getDefault()).indexOf(filter);
		
		if (index != -1)
		{
			matchStart = index;
			matchOnDate = true;
			return true;
		}
		
		return false;
    }
    
    public void ignore(Object a)
    {
    }
    
    
    /**
     * On an empty list it clears items, selected and thumbnails and starts no loader.
     */
    final void loadFileList()
    {

		// An empty folder means the scans of every folder.
		if (folder == null || folder.length() == 0)
		{
			fileNames = FolderStore.listAllScans(activity);
		}
		else
		{			
	    	fileNames = FolderStore.listScans(activity, folder);
		}
		
		// Applies the stored order (new documents first, newest first) and stores the result, so a
		// later saveFileList after moveItem writes the order the user dragged.
		FolderStore.sortScans(activity, folder, fileNames);
		
    	int count = fileNames.size();
    	if (count == 0)
    	{
    		recycleThumbnails();
    		thumbnails = new ArrayList<Object>();
    		items = new ListEntry[0];
    		selected = new ArrayList<Object>();
    		return;
    	}

    	items = new ListEntry[count];
    	// One false flag per document, so every reload clears the selection.
    	selected = new ArrayList<Object>();

    	for (int i=0; i < count; i++)
    	{
    		items[i] = new ListEntry();
    		items[i].index = i; 
    		items[i].matchEnd = items[i].matchStart = -1;
    		selected.add(false);
    	}
    	
		startThumbnailLoad();
			
    }
    
    /**
     * Frees any earlier thumbnails before the new run, then gives the loader a count fixed now;
     * the loader fills the null slots by index.
     */
    private void startThumbnailLoad()
    {
    	recycleThumbnails();
    	
    	cancelled = false;
    	
    	// Set here, in the calling thread, so a recycle that comes right after this call waits
    	// even if the loader thread has not started yet.
    	thumbsDone = false;
    	
		final int count = fileNames.size();
    	
		// make a empty thumbnail list
		
		thumbnails = new ArrayList<Object>();
		
		// One null slot per name keeps the loader's set(i, ...) calls in range.
		for (int i=0; i < count; i++)
		{
			thumbnails.add(null);
		}
			
		// The handler is created on this thread, so each per-thumbnail message from the loader
		// leads to a redraw here.
		ThumbnailHandler handler = new ThumbnailHandler(this);
		
		(new ThumbnailLoader(this, count, handler)).start();
    }
    
    /**
     * Without a filter every name becomes a row in order. Otherwise only matching names become
     * rows, each with its match span. Example: filter "AB" found at offset 4 gives matchStart 4
     * and matchEnd 6.
     */
    private void rebuildItems()
    {
    	int count = fileNames.size();
    	
    	if (filter.length() == 0)
    	{
        	items = new ListEntry[count];

        	for (int i=0; i < count; i++)
        	{
        		items[i] = new ListEntry();
	    		items[i].index = i; 
	    		items[i].matchEnd = items[i].matchStart = -1;
        	}
        	return;
    	}
    	
    	// A first pass counts matches to size the array and a second pass fills it, so
    	// matchesFilter runs twice per name.
    	int n = 0;
    	for (int i=0; i < count; i++)
    	{
    		if (matchesFilter(i)) n++;
    	}

    	if ( n == 0)
    	{
    		items = null;
    	}
    	
    	items = new ListEntry[n];
    	n = 0;
    	for (int i=0; i < count; i++)
    	{
    		if (matchesFilter(i))
    		{
            	items[n] = new ListEntry();
    	    	items[n].index = i; 
        		items[n].matchStart = matchStart;
        		items[n].matchEnd = matchStart + filter.length();
        		items[n].matchOnDate = matchOnDate;
    	    	n++;
    		}
    	}
    	
    }
    
	/**
	 * Folder path of the first selected document in list order, or null when nothing is selected.
	 */
	public String getSelectedPath(Activity activity) {
	    for(int i=0; i < selected.size(); i++)
	    {
	    	if ((boolean)selected.get(i))
	    	{
	    		String f = fileNames.get(i); 
	    		AppSession aSession = new AppSession(activity, folder, f);
	    		return aSession.getFolderPath();
	    	}
	    }
	    return null;
	}
	
	public void clearSelection()
	{
	    for(int i=0; i < selected.size(); i++)
	    {
	    	selected.set(i,false);
	    }
	}
	
	/**
	 * position is a display row; getItemId maps it to the fileNames index that holds the flag, so
	 * toggling works under a filter.
	 */
	public void toggleSelection(int position)
	{
		boolean status = (boolean)selected.get((int)this.getItemId(position));
		selected.set((int)this.getItemId(position),!status);
		notifyDataSetChanged();
	}
	
	/**
	 * Takes the document out of all three parallel lists at the start row's index and inserts it
	 * at the end row's index. Example: names A B C D with indexes 1 and 3 become A C D B. The new
	 * order lives only in memory until saveFileList.
	 */
	public void moveItem(int start, int end)
	{
		String f = fileNames.remove(items[start].index); 
		boolean status = (boolean)selected.remove(items[start].index);
		Object thumb   = thumbnails.remove(items[start].index); 
		fileNames.add(items[end].index,f);
		selected.add(items[end].index,status);
		thumbnails.add(items[end].index,thumb);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Stops as soon as it reaches the second set flag.
	 */
	public boolean hasMultipleSelected()
	{
		int count = 0;
		
	    for(int i=0; i < selected.size(); i++)
	    {
	    	if ((boolean)selected.get(i))
	    	{
	    		count++;
	    	}
	    	if (count >= 2)
	    		return true;
	    }
	    return false;
	}
	
	public boolean hasSelection()
	{
		
	    for(int i=0; i < selected.size(); i++)
	    {
	    	if ((boolean)selected.get(i))
	    	{
	    		return true;
	    	}
	    }
	    return false;
		
	}
	
	public ArrayList<String> getSelectedFiles()
	{
	    ArrayList<String> result = new ArrayList<String>();
	    
	    for(int i=0; i < selected.size(); i++)
	    {
	    	if ((boolean)selected.get(i))
	    	{
	    		result.add(fileNames.get(i));
	    	}
	    }
	    return result;		
	}
	
	/**
	 * Folder path shared by every selected document; null when nothing is selected or two paths
	 * differ.
	 */
	public String getCommonSelectedPath(Activity activity) {
		
		String common = null;
		
		for(int i=0; i < selected.size(); i++)
	    {
	    	if ((boolean)selected.get(i))
	    	{
	    		String f = fileNames.get(i); 
	    		AppSession aSession = new AppSession(activity, folder, f);
	    		String path = aSession.getFolderPath();
	    		
	    		if (common == null)
	    		{
	    			common = path;
	    		}
	    		else
	    		{
	    			if (common.equals(path) == false)
	    				return null;
	    		}
	    	}
	    }
		return common;
	}
	
	public void selectAll()
	{
	    for(int i=0; i < selected.size(); i++)
	    {
	    	selected.set(i,true);
	    }
	}
	
	/**
	 * Cancels the loader and blocks the calling thread in 100 ms steps until thumbsDone, so the
	 * loader cannot write into slots while they are freed. It then recycles each bitmap and nulls
	 * its slot, so getView shows the empty icon.
	 */
	public void recycleThumbnails()
	{
		if ( thumbnails != null )
		{
			cancelled = true;
			while(!thumbsDone)
			{
				try 
				{
					Thread.currentThread().sleep(100);
				}
				catch(Exception e)
				{
					
				}
			}
			
			int count = thumbnails.size();
			for (int i=0; i < count; i++)
			{
				if (thumbnails.get(i) != null)
				{		
					((Bitmap)thumbnails.get(i)).recycle();
				}
				thumbnails.set(i, null);
			}
			notifyDataSetChanged();

			System.gc();
			System.runFinalization();
			System.gc();
		}
	}
	
	/**
	 * Like the copy, move, rename and delete actions below, this only constructs a task; its
	 * postprocess reloads the list.
	 */
	public void shareSelected(Activity activity)
	{
		new ShareTask(this, activity, activity);
	}
	
	public void refresh()
	{
    	loadFileList();
    	notifyDataSetChanged();
	}
	
	public void deleteSelected(Activity activity)
	{
		new DeleteTask(this, activity, activity);
	}
	
	/**
	 * Stores the in-memory order, for example after moveItem drags, so the next loadFileList
	 * applies it.
	 */
	public void saveFileList()
	{
		// save new sort order
		FolderStore.writeSortOrder(activity, folder, fileNames);		
	}
	
	public void sortByName(Activity act)
	{
		sortBy(act, new SortKeyComparator(act, folder, SortKeyComparator.NAME));
	}
	
	public void sortByCreationDate(Activity act)
	{
		sortBy(act, new SortKeyComparator(act, folder, SortKeyComparator.CREATED));
	}
	
	public void sortByModificationDate(Activity act)
	{
		sortBy(act, new SortKeyComparator(act, folder, SortKeyComparator.MODIFIED));
	}
	
	public void sortByPageCount(Activity act)
	{
		sortBy(act, new SortKeyComparator(act, folder, SortKeyComparator.PAGES));
	}
	
	public void sortBySize(Activity act)
	{
		sortBy(act, new SortKeyComparator(act, folder, SortKeyComparator.SIZE));
	}
	
	/**
	 * Sorts in the background and stores the result as the sort order; the reload then applies it.
	 * A list already in the comparator's order is sorted the other way, so sorting again by the
	 * same key flips the order.
	 */
	private void sortBy(final Activity act, final SortKeyComparator comp)
	{
		// Sorts a copy, so fileNames and the rows stay unchanged until postprocess reloads with
		// the stored order.
		final ArrayList<String> list = new ArrayList<String>(fileNames);
		new TaskWithProgress(act) {
			void process() {
				if (isSortedBy(list, comp))
					Collections.sort(list, Collections.reverseOrder(comp));
				else
					Collections.sort(list, comp);
				FolderStore.writeSortOrder(act, folder, list);
			}
			void postprocess() {
				loadFileList();
				notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * True when the list, ties left out, already ascends by comp and has at least two distinct keys.
	 */
	private static boolean isSortedBy(ArrayList<String> list, SortKeyComparator comp)
	{
		// Example: keys 1, 1, 2 give true, but keys 2, 2 give false, so a list of ties is sorted
		// forward, and the stable sort leaves it as it was.
		int order = 0;
		for (int i = 0; i < list.size() - 1; i++)
		{
			int c = comp.compare(list.get(i), list.get(i + 1));
			if (c > 0)
				return false;
			if (c < 0)
				order = -1;
		}
		return order == -1;
	}
	
	/**
	 * Orders document names by title (ignoring case), creation or modification time (newest
	 * first), page count or size.
	 */
	static class SortKeyComparator implements Comparator<String>
	{
		static final int NAME = 0, CREATED = 1, MODIFIED = 2, PAGES = 3, SIZE = 4;
		
		final Activity activity;
		final String folder;
		final int key;
		
		SortKeyComparator(Activity activity, String folder, int key)
		{
			this.activity = activity;
			this.folder = folder;
			this.key = key;
		}
		
		public int compare(String a, String b)
		{
			switch (key)
			{
			case NAME:
				// signum limits the result to -1, 0 or 1, like compareLongs.
				return Integer.signum(AppSession.getDocumentTitle(activity, folder, a).compareToIgnoreCase(AppSession.getDocumentTitle(activity, folder, b)));
			case CREATED:
				// Arguments are swapped so that later timestamps sort first.
				return compareLongs(AppSession.getDocumentTimestamp(activity, folder, b), AppSession.getDocumentTimestamp(activity, folder, a));
			case MODIFIED:
				return compareLongs(AppSession.getModifiedDate(activity, folder, b).getTime(), AppSession.getModifiedDate(activity, folder, a).getTime());
			case PAGES:
				return compareLongs(AppSession.getPageCount(activity, folder, a), AppSession.getPageCount(activity, folder, b));
			default:
				// Covers SIZE and any other key value.
				return compareLongs(AppSession.getSizeInBytes(activity, folder, a), AppSession.getSizeInBytes(activity, folder, b));
			}
		}
		
		private static int compareLongs(long x, long y)
		{
			return (x < y) ? -1 : ((x > y) ? 1 : 0);
		}
	}
	
	public void copySelected(Activity activity)
	{
		new CopyTask(this, activity, activity);
	}
	
	public void moveSelected(Activity activity)
	{
		new MoveTask(this, activity, activity);
	}
	
	public void renameSelected(Activity activity)
	{
		new RenameTask(this, activity, activity);
	}
	
	
	/**
	 * Takes effect at the next notifyDataSetChanged, which rebuilds items; s must not be null.
	 */
	public void setFilter(String s)
	{
		
		filter = s.toUpperCase(Locale.getDefault());		
	}
	
    /**
     * Turning drag handles off also clears every check mark.
     */
    public void setGrabEnabled(boolean enabled )
    {
    	grabEnabled = enabled;
    	if ( grabEnabled == false)
    	{
    		// clear check marks
    		clearSelection();
    	}
    	notifyDataSetChanged();
    }
	
	
	/**
	 * Counts visible rows, not every document.
	 */
	public int getCount() {
		return (items == null)?0:items.length;
	}

	public Object getItem(int position) {
		return fileNames.get((int)this.getItemId(position));
	}

	public long getItemId(int position) {
		return items[position].index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
        
        
        if (convertView==null) {
        	holder = new ViewHolder();
            // inflate the layout
            convertView = inflater.inflate(R.layout.adaptor_content, null);

            int themeId = Preferences.getUiTheme(activity);
            // Themes 3 and 4 get the gradient row background; other themes keep the layout's
            // default.
            switch(themeId)
            {
            case 3:
            case 4:
            	convertView.setBackgroundResource(R.drawable.item_grad_std);
            	break;
            }
           
            
            // well set up the ViewHolder
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.sizeView = (TextView) convertView.findViewById(R.id.size);
            holder.markView = (ImageView) convertView.findViewById(R.id.mark);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.grabberView = (ImageView) convertView.findViewById(R.id.grabber);


            // store the holder with the view.
            convertView.setTag(holder);

        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }


		int index = (int)getItemId(position);

		String txt = AppSession.getDocumentSummary(activity, folder, fileNames.get(index));
		holder.titleView.setText(txt);
		
		// Title match: highlights the matched span in red over the summary text, using offsets
		// that matchesFilter found in the document title.
		if (items[position].matchStart != -1 && items[position].matchOnDate == false)
		{
			Spannable sb = new SpannableString(txt);

			int st = items[position].matchStart;
			int end = items[position].matchEnd;

			sb.setSpan(new BackgroundColorSpan(0xFFFF0000),st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.titleView.setText(sb);
		}
		
		
		txt = activity.getString(R.string.size) + AppSession.getDocumentSizeText(activity, folder, fileNames.get(index));
		holder.sizeView.setText(txt);
		
		String prefix = activity.getString(R.string.modified);
		
		Date date = AppSession.getModifiedDate(activity, folder, fileNames.get(index));
		
		txt = prefix + DateFormat.getDateInstance().format(date);

		holder.descriptionView.setText(txt);
		if (items[position].matchStart != -1 && items[position].matchOnDate == true)
		{
			Spannable sb = new SpannableString(txt);
			
			// Date match: the offset was found in the bare date, so it is shifted by the prefix
			// length. Example: a 10-character prefix with matchStart 3 and matchEnd 5 highlights
			// characters 13 to 15.
			int plen = prefix.length();
			int st = plen + items[position].matchStart;
			int end = plen + items[position].matchEnd;

			sb.setSpan(new BackgroundColorSpan(0xFFFF0000),st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.descriptionView.setText(sb);
		}

		// Uses the empty icon while the slot is unloaded, recycled or past the end of the list, as
		// during a reload.
		if ( thumbnails != null && index < thumbnails.size() && thumbnails.get(index) != null
				&& !((Bitmap)thumbnails.get(index)).isRecycled())
		{
			holder.iconView.setImageBitmap((Bitmap)thumbnails.get(index));
		}
		else
		{
			holder.iconView.setImageResource(R.drawable.emptyicon);
		}

        holder.markView.setImageResource(R.drawable.check_on);
        if (position < selected.size() && (boolean)selected.get(index))
        {
            holder.markView.setVisibility(View.VISIBLE);       	
        }
        else
        {
            holder.markView.setVisibility(View.INVISIBLE);       	
        }
        
        // Drag handles appear only while reordering is enabled.
        if (position < selected.size() && grabEnabled )
        {
        	holder.grabberView.setImageResource(R.drawable.grabber);
        }
        else
        {
        	holder.grabberView.setImageBitmap(null);
        }

		
		return convertView;		
	}
	
	/**
	 * Every refresh first rebuilds items, including the refresh from each thumbnail message, so
	 * list and filter changes show up. Under a filter this reads every document's title and date
	 * again.
	 */
	@Override
	public void notifyDataSetChanged() 
	{ 
		rebuildItems();
		super.notifyDataSetChanged(); 
	}


}
