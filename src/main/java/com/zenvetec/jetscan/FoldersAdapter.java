/*
 * Feeds a list view with one row per document folder, preceded by an extra row at index 0 that
 * stands for all documents. The constructor loads folder identifiers from Folder.allFolders and
 * puts the localized "all" label in front. getView treats index 0 as a special case at each step:
 * that row counts every document and shows the combined icon. Each other row resolves a display
 * name, a document count for that folder, and an icon file under the docs folder. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FoldersAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares it: each constructor replaces it, and all adapters
     * then show the latest load. Entries after index 0 are folder identifiers, not display names.
     */
    private static ArrayList<String> mList = new ArrayList<>();
    public LayoutInflater inflater;
    Activity parent = null;

    public FoldersAdapter(Activity activity) {
        parent = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loadFolders(activity);
    }

    void loadFolders(Activity a) {
        mList = Folder.allFolders(a);
        // Inserting at index 0 shifts each folder identifier up by one, and getView relies on that
        // offset.
        mList.add(0, a.getString(R.string.all));
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Returns an empty string for index 0, for negative positions, and for a null or empty list.
     * Positions past the end are clamped to the last entry, so with three entries position 7
     * yields entry 2.
     */
    public Object getItem(int position) {
        if ((position == 0) || (mList == null) || (mList.size() == 0))
            return new String("");
        if (position < 0)
            return new String("");
        if (position >= mList.size()) {
            return mList.get(mList.size() - 1);
        }
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.folders_adaptor_content,
                    null);
            // Only themes 3 and 4 get the gradient item background, and any other value keeps the
            // layout's own background. This runs only when a view is inflated, so a reused view
            // keeps the background it was created with.
            switch (Prefs.getTheme(parent)) {
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    convertView.setBackgroundResource(R.drawable.folders_item_grad_std);
                    break;
            }

            holder.txtViewTitle = (TextView) convertView
                    .findViewById(R.id.title);
            holder.txtViewDescription = (TextView) convertView
                    .findViewById(R.id.description);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int pos = position;

        // Unlike getItem, this index is not clamped, so position must lie within mList.
        String strTitle = mList.get(pos);
        if (pos != 0)
            strTitle = Folder.getFolderName(parent, strTitle);

        holder.txtViewTitle.setText(strTitle);
        int numScans = 0;
        // Row 0 counts every document through allDocs, while other rows count only their own
        // folder's documents. The counts are recomputed each time a row is bound.
        if (position == 0) {
            ArrayList<String> docs = Folder.allDocs(parent);
            numScans = docs.size();
        } else {
            numScans = Folder.docs(parent, mList.get(pos)).size();
        }

        holder.txtViewDescription.setText(Integer.toString(numScans) + " "
                + parent.getString(R.string.scans));

        Bitmap bitmap = null;
        if (pos != 0) {
            // The icon is looked up under the docs folder plus the folder identifier, e.g.
            // "<docs>/Home".
            String str = (Globals.docsFolder(parent))
                    + "/" + mList.get(pos);
            bitmap = Folder.getFolderIcon(parent, str);
        } else {
            bitmap = Folder.getAllFolderIcon(parent);
        }

        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);

        } else {
            // Used when no icon bitmap comes back for the folder.
            holder.icon.setImageResource(R.drawable.folder);
        }

        return convertView;
    }

    /**
     * Caches the three child views so a reused row skips findViewById.
     */
    public static class ViewHolder {
        TextView txtViewTitle;
        TextView txtViewDescription;
        ImageView icon;
    }
}
