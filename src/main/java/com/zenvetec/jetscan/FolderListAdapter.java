/*
 * List adapter for the folder list. Row 0 is an extra entry labelled with the "all" string that
 * sums up every folder; later rows are the folder directories under the projects directory.
 * loadFolders fills a static list shared by every instance, so constructing or reloading any
 * adapter changes what all of them show. Each time getView binds a row, it reads that folder's
 * label, counts its scan directories and decodes its icon from disk, falling back to the directory
 * name and a default drawable.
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

public class FolderListAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Static: each loadFolders call replaces the list seen by every adapter.
     */
    private static ArrayList folders = new ArrayList();
    public LayoutInflater inflater;

    public FolderListAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadFolders(activity);
    }

    void loadFolders(Activity act) {
        folders = FolderStore.listFolders(act);
        // Inserting at 0 shifts folder names to positions 1 to n, which getView and getItem rely
        // on.
        folders.add(0, act.getString(R.string.all));
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int index) {
        // Row 0 is the aggregate row and yields an empty name rather than its label; so do
        // negative indexes and an empty list.
        if (index == 0 || folders == null || folders.size() == 0)
            return new String("");
        else if (index < 0)
            return new String("");
        else {
            if (index >= folders.size())
                folders.get(folders.size() - 1);
            return folders.get(index);
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder;

        if (convertView == null) {
            holder = new ViewHolder2();

            convertView = inflater.inflate(
                    R.layout.folders_adaptor_content, null);

            // Applied only when a row is inflated, so a recycled row keeps the background it was
            // created with.
            switch (Preferences.getUiTheme(activity)) {
                case 3:
                case 4:
                    convertView.setBackgroundResource(R.drawable.folders_item_grad_std);
                    break;
            }

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Read straight from the list, so row 0 shows the "all" label itself.
        String folderName = (String) folders.get(position);

        String label = folderName;
        // Folder rows show the text of folder.dat, or the directory name when that text is empty.
        if (position != 0)
            label = FolderStore.readFolderLabel(activity, folderName);
        holder.title.setText(label);

        int count = 0;
        // Row 0 counts scans across all folders: folders holding 2 and 3 scans show 5 there.
        if (position == 0)
            count = FolderStore.listAllScans(activity).size();
        else
            count = FolderStore.listScans(activity, (String) folders.get(position)).size();

        String str_count = Integer.toString(count);

        holder.description.setText(str_count + " " + activity.getString(R.string.scans));

        Bitmap icon = null;

        // Folder rows use <folder>/icon.png; row 0 uses icon.png at the projects directory root.
        if (position != 0)
            icon = FolderStore.loadIcon(activity,
                    DeviceInfo.getProjectsDir(activity) + "/" + (String) folders.get(position));
        else
            icon = FolderStore.loadFolderIcon(activity);

        if (icon != null) {
            holder.icon.setImageBitmap(icon);
        } else {
            holder.icon.setImageResource(R.drawable.folder);
        }

        return convertView;
    }
}
