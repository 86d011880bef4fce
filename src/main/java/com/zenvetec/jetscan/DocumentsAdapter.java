/*
 * Backs a document list view with the documents of one folder, or of every folder when the folder
 * is null or empty, where entries then read "folder/doc". loadFileList reads the names, resets the
 * selection flags, applies the saved order and starts a background thread that fills icons one by
 * one. That thread asks a Handler to refresh the list after each icon. Every notifyDataSetChanged
 * first reruns search, which rebuilds searchIdx. searchIdx maps visible rows to indices in mList,
 * mSelected and icons, so those three lists must stay the same length and in the same order.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import java.util.Locale;

public class DocumentsAdapter extends BaseAdapter {

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * calls.
     */
    public static class ViewHolder {
        TextView txtViewTitle;
        TextView txtSize;
        ImageView mark;
        ImageView icon;
        TextView txtViewDescription;
        ImageView grabber;
    }

    /**
     * One visible row: index is its position in mList, and firstSelChar and lastSelChar bound the
     * matched text (end exclusive), or are -1 when no search is active. inDate says whether the
     * match lies in the formatted date rather than the title.
     */
    public static class MapIndex {
        int index;
        int firstSelChar;
        int lastSelChar;
        boolean inDate;
    }

    /**
     * Static, so all adapter instances share the same document list.
     */
    private static ArrayList<String> mList = new ArrayList<String>();

    /**
     * One flag per mList entry, in the same order; static like mList.
     */
    public static ArrayList<Boolean> mSelected =
            new ArrayList<Boolean>();
    private boolean editmode = false;

    public ArrayList<Bitmap> icons;

    public LayoutInflater inflater;

    /**
     * Set by freeIcons to ask the icon thread to quit; the thread sets threadStoped once it has
     * left its loop.
     */
    private volatile Boolean stopThread = false;
    private volatile Boolean threadStoped = true;

    String folder;
    Activity context;
    private String strSearch = "";
    private boolean isInDate;
    /**
     * isFound writes foundPos and isInDate as side results, and search reads them straight after
     * each successful call.
     */
    private int foundPos;

    public MapIndex[] searchIdx;


    public DocumentsAdapter(Activity context, String folder) {
        this.folder = folder;
        this.context = context;
        loadFileList();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void deselectAll() {
        int count = mSelected.size();
        for (int i = 0; i < count; i++)
            mSelected.set(i, false);
    }

    public void selectAll() {
        int count = mSelected.size();
        for (int i = 0; i < count; i++)
            mSelected.set(i, true);
    }

    /**
     * Leaving edit mode also clears every selection before the rows are redrawn.
     */
    public void setEditMode(boolean _editmode) {
        editmode = _editmode;

        if(!editmode) deselectAll();

        notifyDataSetChanged();
    }

    public void setSearchString(String searchString) {
        // Upper-cased to match isFound, which upper-cases the text it searches. The new string
        // takes effect only at the next notifyDataSetChanged, which reruns search.
        strSearch = searchString.toUpperCase(Locale.getDefault());
    }

    /**
     * Reloads the names from disk, so any order held only in mList is replaced by the order that
     * sortProjects restores from sort.dat.
     */
    private void loadFileList() {

        if (folder == null || folder.length() == 0)
            mList = Folder.allDocs(context);
        else
            mList = Folder.docs(context, folder);

        int count = mList.size();
        mSelected = new ArrayList<Boolean>();
        if (count != 0) {
            searchIdx = new MapIndex[count];
            mSelected = new ArrayList<Boolean>();
            // Starts with an identity mapping, so row i shows document i, with nothing selected
            // and no highlight.
            for (int i = 0; i < count; i++) {
                searchIdx[i] = new MapIndex();
                searchIdx[i].index = i;
                searchIdx[i].firstSelChar = searchIdx[i].lastSelChar = -1;
                mSelected.add(false);
            }

            // Sorting runs after the flags are built; this is only sound because every flag is
            // still false.
            Folder.sortProjects(context, folder, mList);

            startloadicons();
        }
    }

    /**
     * Stops the loader thread before recycling, so it can't store a bitmap in a slot that has just
     * been cleared. The wait polls every 100 ms until the thread reports threadStoped.
     */
    public void freeIcons() {
        if (icons != null) {
            // ask the loader thread to stop and wait for it
            stopThread = true;
            while (!threadStoped) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            int count = icons.size();
            for (int i = 0; i < count; i++) {
                if (icons.get(i) != null) {
                    icons.get(i).recycle();
                }
                // The slot is nulled but not removed, so icons keeps the same length as mList.
                icons.set(i, null);
            }

            notifyDataSetChanged();

            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Any earlier loader is stopped and its bitmaps are released before a fresh null-filled icons
     * list of mList's size replaces them.
     */
    private void startloadicons() {
        freeIcons();

        stopThread = false;
        threadStoped = false;

        final int count = mList.size();

        icons = new ArrayList<Bitmap>();

        for (int i = 0; i < count; i++)
            icons.add(null);

        // Created here and so bound to the calling thread's looper, which lets the worker request
        // a refresh without touching the views itself.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
            }
        };

        Thread thread = new Thread() {

            @Override
            public void run() {

                threadStoped = false;

                for (int i = 0; i < count; i++) {

                    // The stop flag is checked once per document, so freeIcons waits for at most
                    // one getDocIcon call to finish.
                    if (stopThread) {
                        threadStoped = true;
                        break;
                    }

                    try {
                        if (folder == null || folder.length() == 0) {
                            // In all-folders mode an entry is "folder/doc"; a name that does not
                            // split into exactly two parts keeps a null icon.
                            String[] result = mList.get(i).split("/");
                            if (result.length == 2)
                                icons.set(i, Document.getDocIcon(context, result[0], result[1]));
                        } else
                            icons.set(i, Document.getDocIcon(context, folder, mList.get(i)));
                    } catch (Exception e) {
                    }

                    // Sent even when no icon was stored, so each document triggers one refresh.
                    handler.sendEmptyMessage(0);
                }

                threadStoped = true;
            }
        };

        thread.start();
    }

    /**
     * Looks for strSearch in the upper-cased project title first, prefixed with its folder in
     * all-folders mode, and then in the formatted last-modified date. Example: searching "RE" in
     * "RECEIPT" sets foundPos to 0 and isInDate to false.
     */
    private boolean isFound(int pos) {
        String title;
        if (folder == null || folder.length() == 0) {
            String[] result = mList.get(pos).split("/");
            if (result.length == 2)
                title = result[0] + "/" + Document.getProjectTitle(context, result[0], result[1]);
            else
                return false;
        } else
            title = Document.getProjectTitle(context, folder, mList.get(pos));

        boolean found = false;
        title = title.toUpperCase(Locale.getDefault());
        int idx = title.indexOf(strSearch);
        if (idx != -1) {
            foundPos = idx;
            isInDate = false;
            found = true;
        } else {
            Date date = Document.getLastModification(context, folder, mList.get(pos));
            title = DateFormat.getDateInstance().format(date);
            title = title.toUpperCase(Locale.getDefault());
            idx = title.indexOf(strSearch);
            if (idx != -1) {
                foundPos = idx;
                isInDate = true;
                found = true;
            }
        }

        return found;
    }

    /**
     * An empty search string maps every document to a row with no highlight. Otherwise one pass
     * counts the matches to size the array, and a second pass fills it.
     */
    private void search() {
        int count = mList.size();

        if (strSearch.length() == 0) {
            searchIdx = new MapIndex[count];
            for (int i = 0; i < count; i++) {
                searchIdx[i] = new MapIndex();
                searchIdx[i].index = i;
                searchIdx[i].firstSelChar = searchIdx[i].lastSelChar = -1;
            }

            return;
        }

        int nfound = 0;
        for (int i = 0; i < count; i++)
            if (isFound(i)) nfound++;

        if (nfound == 0)
            searchIdx = null;

        searchIdx = new MapIndex[nfound];
        int idx = 0;
        for (int i = 0; i < count; i++) {
            if (isFound(i)) {
                searchIdx[idx] = new MapIndex();
                searchIdx[idx].index = i;
                searchIdx[idx].firstSelChar = foundPos;
                // The span end is exclusive. Example: a match at 2 for "AB" gives the span 2 to 4.
                searchIdx[idx].lastSelChar = searchIdx[idx].firstSelChar + strSearch.length();
                searchIdx[idx].inDate = isInDate;
                idx++;
            }
        }
    }

    @Override
    public int getCount() {
        // Reports the filtered row count, not the size of mList.
        return searchIdx == null ? 0 : searchIdx.length;
    }

    public Object getItem(int position) {
        return mList.get((int)getItemId(position));
    }

    /**
     * Converts a visible row to the document's index in mList.
     */
    public long getItemId(int position) {
        return searchIdx[position].index;
    }

	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adaptor_content, null);

            // Themes 3 and 4 get the gradient row background; any other theme keeps the layout's
            // own background.
            switch (Prefs.getTheme(context)) {
                case 3: {
                    convertView.setBackgroundResource(R.drawable.item_grad_std);
                    break;
                }
                case 4: {
                    convertView.setBackgroundResource(R.drawable.item_grad_std);
                    break;
                }
            }
            holder.txtViewTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtViewDescription = (TextView) convertView.findViewById(R.id.description);
			holder.txtSize = (TextView) convertView.findViewById(R.id.size);
            holder.mark = (ImageView) convertView.findViewById(R.id.mark);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.grabber = (ImageView) convertView.findViewById(R.id.grabber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // All per-document data below is looked up by the mapped index, not by the row position.
        int itemId = searchIdx[position].index;

        String title = Document.getProjectDescription(context, folder, mList.get(itemId));

        holder.txtViewTitle.setText(title);
        // The highlight is applied to the text from getProjectDescription, using offsets found in
        // the title that isFound searched.
        if (searchIdx[position].firstSelChar != -1 && !searchIdx[position].inDate) {
            Spannable wordtoSpan = new SpannableString(title);
            wordtoSpan.setSpan(
                    new BackgroundColorSpan(0xFFFF0000),
                    searchIdx[position].firstSelChar,
                    searchIdx[position].lastSelChar,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.txtViewTitle.setText(wordtoSpan);
        }


        String size = context.getString(R.string.size) + Document.getSizeString(context, folder, mList.get(itemId));
        holder.txtSize.setText(size);

		// Set the text for text view
        String txt = context.getString(R.string.modified);
        String description = txt + DateFormat.getDateInstance().format(Document.getLastModification(context, folder, mList.get(itemId)));
        holder.txtViewDescription.setText(description);
        if (searchIdx[position].firstSelChar != -1 && searchIdx[position].inDate) {
            Spannable wordtoSpan = new SpannableString(description);
            // The date is shown after the "modified" label, so the match offsets are moved past
            // it. Example: a label 10 characters long and a match at 3 to 5 give a span of 13 to
            // 15.
            int shift = txt.length();
            wordtoSpan.setSpan(
                    new BackgroundColorSpan(0xFFFF0000),
                    searchIdx[position].firstSelChar + shift,
                    searchIdx[position].lastSelChar + shift,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.txtViewDescription.setText(wordtoSpan);
        }

        // Recycled bitmaps, freed by freeIcons, fall back to the placeholder icon.
        if (icons != null && itemId < icons.size() && icons.get(itemId) != null && ! icons.get(itemId).isRecycled())
            holder.icon.setImageBitmap(icons.get(itemId));
        else
            holder.icon.setImageResource(R.drawable.emptyicon);

        holder.mark.setImageResource(R.drawable.check_on);
        if (position < mSelected.size() && mSelected.get(itemId))
            holder.mark.setVisibility(View.VISIBLE);
        else
            holder.mark.setVisibility(View.INVISIBLE);

        if(position < mSelected.size() && editmode)
            holder.grabber.setImageResource(R.drawable.grabber);
        else
            holder.grabber.setImageBitmap(null);

			return convertView;
	}

    public void remove(Object o) {
        return;
    }
    /**
     * Moves the document shown in row from to the mList slot of row to, taking its selection and
     * icon along. Example: with no filter, [A,B,C,D] and drop(1,3) give [A,C,D,B].
     */
    public void drop(int from, int to) {
        String doc = mList.remove(searchIdx[from].index);
        boolean sel = mSelected.remove(searchIdx[from].index);
        Bitmap icon = icons.remove(searchIdx[from].index);

        // The insert index is read after the removal, so it counts positions in the shortened
        // list.
        mList.add(searchIdx[to].index, doc);
        mSelected.add(searchIdx[to].index, sel);
        icons.add(searchIdx[to].index, icon);

        notifyDataSetChanged();
    }

    /**
     * Every refresh goes through search, so searchIdx always matches the current list and search
     * string before the view asks for rows.
     */
    public void notifyDataSetChanged() {
        search();
        super.notifyDataSetChanged();
    }

    /**
     * Releases a row's bitmap, which expects the row's tag to be a ViewHolder or null.
     */
    public static void freeView(View mainView) {
        if (mainView != null) {
            ViewHolder viewHolder = (ViewHolder) mainView.getTag();
            if (viewHolder != null)
                viewHolder.icon.setImageBitmap(null);
        }
    }

    /**
     * Toggles the flag of the document behind the visible row, not of the row position itself.
     */
    public void select(int listPos) {
        mSelected.set((int)getItemId(listPos), !mSelected.get((int)getItemId(listPos)));
        notifyDataSetChanged();
    }

    public void listChanged() {
        loadFileList();
        notifyDataSetChanged();
    }

    public void saveSortOrder() {
        Folder.saveSortOrder(context, folder, mList);
    }

    public boolean isSelected() {

        boolean ret = false;

        int count = mSelected.size();
        for (int i = 0; i < count; i++) {
            if (mSelected.get(i)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns true as soon as a second selected document is found.
     */
    public boolean isSelectedTwo() {

        boolean ret = false;

        int count = mSelected.size();
        int counter = 0;
        for (int i = 0; i < count; i++) {
            if (mSelected.get(i)) counter++;

            if(counter >= 2) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the selected names in mList order; in all-folders mode these are "folder/doc"
     * strings.
     */
    public ArrayList<String> getSelected() {

        ArrayList<String> ret = new ArrayList<String>();

        int count = mSelected.size();
        for (int i = 0; i < count; i++) {
            if (mSelected.get(i)) {
                ret.add(mList.get(i));
            }
        }

        return ret;
    }


    /**
     * Uses only the first selected document.
     */
    public String getselectedFolder(Activity context) {

        String ret = null;

        int count = mSelected.size();
        for (int i = 0; i < count; i++) {
            if (mSelected.get(i)) {
                String doc = mList.get(i);
                Document document = new Document(context, folder, doc);
                ret = document.getDocsFolder();
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the shared docs folder only when all selected documents agree on it; it returns null
     * when two differ or when none is selected.
     */
    public String strongGetselectedFolder(Activity context) {

        String ret = null;

        int count = mSelected.size();
        for (int i = 0; i < count; i++) {
            if (mSelected.get(i)) {
                String doc = mList.get(i);
                Document document = new Document(context, folder, doc);
                if(ret == null) {
                    ret = document.getDocsFolder();
                } else if(!ret.equals(document.getDocsFolder())) {
                    ret = null;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * process sorts mList through SortUtils; postprocess then reloads the list, so the new order
     * is what loadFileList reads back through sortProjects.
     */
    public void sortByModif(final Activity act) {
        new TaskWithProgress(act) {
            void process() {
                new SortUtils().sortByModif(act, folder, mList);
            }

            void postprocess() {
                loadFileList();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Same pattern as sortByModif, ordered by creation.
     */
    public void sortByCreate(final Activity act) {
        new TaskWithProgress(act) {
            void process() {
                new SortUtils().sortByCreate(act, folder, mList);
            }
            void postprocess() {
                loadFileList();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Same pattern as sortByModif, ordered by name.
     */
    public void sortByName(final Activity act) {
        new TaskWithProgress(act) {
            void process() {
                new SortUtils().sortByName(act, folder, mList);
            }
            void postprocess() {
                loadFileList();
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Same pattern as sortByModif, ordered by page count.
     */
    public void sortNumPages(final Activity act) {
        new TaskWithProgress(act) {
            void process() {
                new SortUtils().sortByNumPages(act, folder, mList);
            }
            void postprocess() {
                loadFileList();
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Same pattern as sortByModif, ordered by size.
     */
    public void sortSize(final Activity act) {
        new TaskWithProgress(act) {
            void process() {
                new SortUtils().sortBySize(act, folder, mList);
            }
            void postprocess() {
                loadFileList();
                notifyDataSetChanged();
            }
        };
    }
}
