/*
 * Supplies the rows of a page list for the current Document, each showing the page number, size,
 * pixel dimensions, modification date, thumbnail and a selection mark. A background thread fills
 * icons one page at a time and, after each page, posts to a Handler that refreshes the list.
 * freeIcons and the loader share the stopThread and threadStoped flags, so a running load stops
 * before its bitmaps are recycled. Writes to icons happen under the adapter's lock, so drop can
 * reorder pages, icons and selections together.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

public class PagesListAdapter extends BaseAdapter {

    public boolean editmode = false;
    public LayoutInflater inflater;
    public Activity context;
    public ArrayList<Bitmap> icons; /* loaded thumbnails */
    /**
     * Static, so every adapter shares it; it is replaced with all-false entries when a reload sees
     * a different page count. Entry i belongs to page i.
     */
    static public ArrayList<Boolean> mSelected = new ArrayList<Boolean>(); /* selected items */
    /**
     * Handshake: freeIcons sets stopThread, then waits until the loader sets threadStoped;
     * threadStoped starts true so freeIcons does not wait when no loader has run.
     */
    private volatile Boolean stopThread = false;
    private volatile Boolean threadStoped = true;

    /*
     * constructor
     */
    public PagesListAdapter(Activity act) {
        context = act;
        // Loading starts at once, so the Document must already hold its pages.
        inflater = (LayoutInflater) act.getSystemService("layout_inflater");
        startloadicons();
    }

    public void deselectAll() {
        int l = mSelected.size();
        for (int i = 0; i < l; i++) {
            mSelected.set(i, false);
        }
    }

    public void selectAll() {
        int l = mSelected.size();
        for (int i = 0; i < l; i++) {
            mSelected.set(i, true);
        }
    }

    public void setEditMode(boolean editmode) {
        this.editmode = editmode;
        // Leaving edit mode clears every selection.
        if (!this.editmode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    /*
     * free the resources: stop the loader thread, cycle thru the page items
     * and free the thumbnail of the image
     */
    public void freeIcons() {
        // Does nothing before the first load, while icons is still null.
        if (icons != null) {
            stopThread = true;
            // Busy-waits in 100 ms steps for the loader thread. These flags are volatile, so
            // each thread sees the other's writes.
            while (threadStoped == false) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {

                }
            }
            int l = icons.size();
            // Slots are set to null, not removed, so the list keeps one entry per page and getView
            // shows the placeholder.
            for (int i = 0; i < l; i++) {
                if (icons.get(i) != null) {
                    icons.get(i).recycle();
                }
                icons.set(i, null);
            }
            notifyDataSetChanged();
            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    /*
     * load thumbnails starts a background thread to load thumbnails
     */
    private void startloadicons() {
        // Stops and clears any earlier load first; both flags are then reset before the thread
        // starts, so a freeIcons call in between still waits for this loader.
        freeIcons();
        stopThread = false;
        threadStoped = false;
        final int l = Document.getDoc().numPages();

        // The lists are rebuilt only when the page count differs; otherwise the emptied slots and
        // the current selection are kept.
        if (icons == null || icons.size() != l) {
            icons = new ArrayList<Bitmap>();
            mSelected = new ArrayList<Boolean>();
            for (int i = 0; i < l; i++) {
                icons.add(null);
                mSelected.add(false);
            }
        }

        // Created on the calling thread, so its messages run there and refresh the list as the
        // loader makes progress.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
            }
        };

        new Thread() {
            public void run() {
                threadStoped = false;
                // The page count l is fixed when loading starts; the stop flag is checked before
                // each page.
                for (int i = 0; i < l; i++) {
                    if (stopThread == true) {
                        threadStoped = true;
                        break;
                    }
                    try {
                        // Shares the lock with drop, so no icon is stored while the lists are
                        // reordered; a page whose thumbnail fails keeps a null slot.
                        synchronized (PagesListAdapter.this) {
                            icons.set(i, Document.getDoc().getPage(i).getPageIcon());
                        }
                    } catch (Exception e) {

                    }
                    // Sent after every page, including failed ones, so rows update as thumbnails
                    // arrive.
                    handler.sendEmptyMessage(0);
                }
                threadStoped = true;
            }
        }.start();
    }

    /*
     * BaseAdapter virtual functions
     */

    @Override
    public int getCount() {
        return Document.getDoc().numPages();
    }

    public Object getItem(int position) {
        return Document.getDoc().getPage(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static public class ViewHolder {
        TextView txtViewTitle;
        TextView txtViewDescription;
        TextView txtSize;
        ImageView icon;
        ImageView mark;
        ImageView grabber;
    }

    /*
     * get the list item content / view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View-holder reuse: a new row is inflated and its child views cached in the tag; recycled
        // rows use the cached views.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.pages_adaptor_content, null);
            // Themes 3 and 4 give new rows a gradient background; other themes keep the layout's
            // default.
            switch (Prefs.getTheme(context)) {
                case 3:
                case 4:
                    convertView.setBackgroundResource(R.drawable.folders_item_grad_std);
                    break;
                default:
                    break;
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

        /* setup the data for the list item / view */
        String fileName = Document.getDoc().getPage(position).getPageFileName();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the image bounds are decoded, to fill the width x height text.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opt);

        File file = new File(fileName);

        String strNum = context.getString(R.string.pagenum);

        // Shown page numbers are 1-based.
        holder.txtViewTitle.setText(strNum + Integer.toString(position + 1));
        String strSize = context.getString(R.string.size) + Document.getDoc().getPage(position).getSizeString();
        strSize += ", " + Integer.toString(opt.outWidth) + "x" + Integer.toString(opt.outHeight);
        holder.txtSize.setText(strSize);

        String modified = context.getString(R.string.modified);

        Date lastModDate = new Date(file.lastModified());
        holder.txtViewDescription.setText(modified + lastModDate.toLocaleString());

        /* page thumbnail */
        if (icons != null && position < icons.size() && icons.get(position) != null && !icons.get(position).isRecycled()) {
            // The stored thumbnail is used only when it is loaded and not recycled; otherwise the
            // placeholder is shown.
            holder.icon.setImageBitmap(icons.get(position));
        } else {
            holder.icon.setImageResource(R.drawable.emptyicon);
        }

        /* selection mark */
        holder.mark.setImageResource(R.drawable.check_on);

        // The bounds checks cover positions past mSelected, which can be shorter than the page
        // count.
        if (position < mSelected.size() && mSelected.get(position) == true) {
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.INVISIBLE);
        }

        /* grabber */
        if (position < mSelected.size() && editmode) {
            // The drag grabber appears only in edit mode.
            holder.grabber.setImageResource(R.drawable.grabber);
        } else {
            holder.grabber.setImageBitmap(null);
        }

        return convertView;
    }

    /*
     * move a page from one position to another
     */
    public void drop(int from, int to) {
        // Page, thumbnail and selection move together under the loader's lock. Example: pages A B
        // C with from 0 and to 2 become B C A, since to indexes the list after removal.
        synchronized (this) {
            Page page = Document.getDoc().removePage(from);
            Bitmap icon = icons.remove(from);
            boolean sel = mSelected.remove(from);

            Document.getDoc().addPage(to, page);
            icons.add(to, icon);
            mSelected.add(to, sel);
        }
        notifyDataSetChanged();
    }

    public void remove(Object item) {

    }

    /*
     * free an item thumbnails
     */
    static public void freeView(View v) {
        // Clears the thumbnail of a row built by getView; views without a holder are ignored.
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                holder.icon.setImageBitmap(null);
            }
        }
    }

    /*
     * called when the list is changed
     */
    public void listChanged() {
        // Restarts loading, which frees the old thumbnails first and resizes the lists if the page
        // count changed.
        startloadicons();
        notifyDataSetChanged();
    }

    /*
     * reverse item selection
     */
    public void select(int position) {
        // Toggles the flag; getItemId returns the position, so both indices are the same.
        mSelected.set(position, !mSelected.get((int) getItemId(position)));
        notifyDataSetChanged();
    }

    /*
     * check if there is a selection
     */
    public boolean isSelected() {
        int l = mSelected.size();
        for (int i = 0; i < l; i++) {
            if (mSelected.get(i) == true) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Boolean> getSelected() {
        // Returns the shared static list itself, not a copy.
        return mSelected;
    }

    /*
     * get the number of selected pages
     */
    public int getNumSelected() {
        int ret = 0;
        int l = mSelected.size();
        for (int i = 0; i < l; i++) {
            if (mSelected.get(i) == true) {
                ret++;
            }
        }
        return ret;
    }

    public void insertSelection(int position, boolean selected) {
        // Inserts the new flag just after position, moving later flags up by one.
        mSelected.add(position + 1, selected);
    }
}
