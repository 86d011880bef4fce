/*
 * List adapter that shows the session's pages with a thumbnail, page number, size, pixel
 * dimensions and modification date, plus a selection mark and a reorder grabber on each row. Page
 * data comes live from the AppSession singleton, while two lists indexed by position hold
 * thumbnails and selection flags; moveItem keeps all three in step. reload recycles the old
 * bitmaps, then starts a ThumbnailLoader2 thread that fills the thumbnails one by one and messages
 * RefreshHandler after each, so the list redraws. The volatile loadCancelled and loadDone flags
 * let recycleThumbnails stop that thread and wait for it before freeing bitmaps.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

public class PagesAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Bitmaps by page position; a null entry shows the placeholder icon until the loader fills it.
     */
    public ArrayList thumbnails;
    public Activity activity;
    /**
     * Static, so every adapter instance shares one selection list; reload replaces it when the
     * page count changes.
     */
    public static ArrayList selectedFlags = new ArrayList();
    public boolean reorderMode = false;
    /**
     * Set to ask the loader thread to stop; the thread checks it before each page.
     */
    volatile Boolean loadCancelled = false;
    /**
     * Starts true, meaning no loader is running, so a first wait in recycleThumbnails does not
     * block.
     */
    volatile Boolean loadDone = true;

    public PagesAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        reload();
    }

    /**
     * Recycles the current bitmaps first, which blocks until any running loader has exited, then
     * resets both flags and starts a new loader.
     */
    private void reload() {
        recycleThumbnails();

        loadCancelled = false;
        // loadDone is cleared here, before the thread starts, so a recycle right after reload
        // waits for the new loader instead of seeing a stale true.
        loadDone = false;

        int size = AppSession.getInstance().countPages();
        // The lists are rebuilt only when the page count changed; otherwise the selection flags
        // survive and the thumbnail slots, already nulled by recycling, are reused. E.g. going
        // from 5 pages to 4 gives fresh lists of 4 nulls and 4 false flags.
        if (thumbnails == null || thumbnails.size() != size) {
            thumbnails = new ArrayList();
            selectedFlags = new ArrayList();
            for (int i = 0; i < size; i++) {
                thumbnails.add(null);
                selectedFlags.add(false);
            }
        }

        // A Handler made with no Looper argument binds to the calling thread, so reload must run
        // on a thread with a Looper, and its redraws happen there.
        final Handler handler = new RefreshHandler(this);
        new ThumbnailLoader2(this, size, handler).start();
    }

    public void deselectAll() {
        int size = selectedFlags.size();
        for (int i = 0; i < size; i++) {
            selectedFlags.set(i, false);
        }
    }

    /**
     * The flag is read via getItemId, which returns the position unchanged, so the read and the
     * write use the same index; e.g. a false flag at 2 becomes true.
     */
    public void toggleSelection(int itemId) {
        Boolean newValue = !(Boolean) selectedFlags.get((int) getItemId(itemId));
        selectedFlags.set(itemId, newValue);
        notifyDataSetChanged();
    }

    /**
     * Removes at from and inserts at to, in the session pages, thumbnails and flags alike, so the
     * three stay aligned. It is synchronized on the adapter, the lock the loader holds while
     * storing a thumbnail. E.g. moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public synchronized void moveItem(int from, int to) {
        ScanPage page = AppSession.getInstance().removePage(from);
        Bitmap thumb = (Bitmap) thumbnails.remove(from);
        boolean check = (Boolean) selectedFlags.remove(from);
        AppSession.getInstance().insertPage(to, page);
        thumbnails.add(to, thumb);
        selectedFlags.add(to, check);
        notifyDataSetChanged();
    }

    public void addItem(Object obj) {
    }

    /**
     * Inserts the flag just after pos; e.g. pos 0 puts it at index 1.
     */
    public void insertSelection(int pos, boolean check) {
        selectedFlags.add(pos + 1, check);
    }

    /**
     * Leaving reorder mode clears all selections; in either case the rows redraw to show or hide
     * their grabbers.
     */
    public void setReorderMode(boolean reorderMode) {
        this.reorderMode = reorderMode;

        if (!this.reorderMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so rows show the new marks only on the next redraw.
     */
    public void selectAll() {
        int size = selectedFlags.size();
        for (int i = 0; i < size; i++) {
            selectedFlags.set(i, true);
        }
    }

    /**
     * Does nothing before the first reload has created the thumbnails list.
     */
    public void recycleThumbnails() {
        if (thumbnails != null) {
            // This asks a loader still running to stop; the wait lasts until it has exited.
            loadCancelled = true;
            // wait for the thumbnail loader thread to finish
            while (!loadDone) {
                try {
                    // Polls every 100 ms; loadDone turns true once the loader sees loadCancelled
                    // or has gone through all its pages.
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                }
            }

            // Each bitmap is recycled and its slot nulled, so getView shows the placeholder until
            // reload fills the slots again.
            int len = thumbnails.size();
            for (int i = 0; i < len; i++) {
                if (thumbnails.get(i) != null) {
                    ((Bitmap) thumbnails.get(i)).recycle();
                }
                thumbnails.set(i, null);
            }

            notifyDataSetChanged();

            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    public void refresh() {
        reload();
        notifyDataSetChanged();
    }

    /**
     * Returns at the first set flag; an empty list gives false.
     */
    public boolean hasSelection() {
        int size = selectedFlags.size();
        for (int i = 0; i < size; i++) {
            if ((Boolean) selectedFlags.get(i)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList getSelectedFlags() {
        return selectedFlags;
    }

    public int countSelected() {
        int count = 0;

        int size = selectedFlags.size();
        for (int i = 0; i < size; i++) {
            if ((Boolean) selectedFlags.get(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // The count comes live from the session, not from the thumbnails or flags lists, which is
        // why getView checks bounds before indexing them.
        return AppSession.getInstance().countPages();
    }

    @Override
    public Object getItem(int position) {
        return AppSession.getInstance().getPage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageViewHolder holder;

        // Inflation and view lookups happen only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new PageViewHolder();

            convertView = inflater.inflate(R.layout.pages_adaptor_content, null);

            // Themes 3 and 4 get the gradient row background; 0 to 2 and any other value keep the
            // layout's default.
            switch (Preferences.getUiTheme(activity)) {
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    convertView.setBackgroundResource(R.drawable.folders_item_grad_std);
                    break;
            }

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.mark = (ImageView) convertView.findViewById(R.id.mark);
            holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
            holder.grabber = (ImageView) convertView.findViewById(R.id.grabber);
            convertView.setTag(holder);
        } else {
            holder = (PageViewHolder) convertView.getTag();
        }

        String modifiedPrefix;
        String sizePrefix;
        String fullPath = AppSession.getInstance().getPage(position).getPageImagePath();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header to get width and height, without
        // allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fullPath, opt);

        File file = new File(fullPath);

        String title;
        title = activity.getString(R.string.pagenum);
        // Page numbers are shown one-based: position 0 is labelled with the pagenum text followed
        // by 1.
        holder.title.setText(title + Integer.toString(position + 1));
        sizePrefix = activity.getString(R.string.size);
        String SizeLabel = sizePrefix + AppSession.getInstance().getPage(position).getSizeLabel()
                + ", " + Integer.toString(opt.outWidth) + "x" + Integer.toString(opt.outHeight);

        holder.size.setText(SizeLabel);
        modifiedPrefix = activity.getString(R.string.modified);
        // File.lastModified returns 0 for a missing file, which shows as the epoch date.
        Date date = new Date(file.lastModified());

        holder.description.setText(modifiedPrefix + date.toLocaleString());

        // The thumbnail is used only if its slot exists, is filled and is not recycled; otherwise
        // the placeholder icon shows.
        if (thumbnails != null && position < thumbnails.size() && thumbnails.get(position) != null && ((Bitmap) thumbnails.get(position)).isRecycled() == false) {
            holder.icon.setImageBitmap((Bitmap) thumbnails.get(position));
        } else {
            holder.icon.setImageResource(R.drawable.emptyicon);
        }

        // The check image is always set and only its visibility changes; INVISIBLE keeps the
        // space, so the row layout does not shift.
        holder.mark.setImageResource(R.drawable.check_on);
        if (position < selectedFlags.size() && ((Boolean) selectedFlags.get(position)).booleanValue()) {
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.INVISIBLE);
        }

        // The grabber shows only in reorder mode; otherwise the image is cleared.
        if (position < selectedFlags.size() && reorderMode) {
            holder.grabber.setImageResource(R.drawable.grabber);
        } else {
            holder.grabber.setImageBitmap(null);
        }

        return convertView;
    }
}
