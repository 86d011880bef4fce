package com.galdatec.FileSelector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Shows the file selector rows in their order; a folder's name ends with a separator. The item id
 * is the position, so FileSelector sees the parent entry as id 0.
 */
class FileListAdapter extends BaseAdapter {

    private final List<FileData> mFiles;
    private final LayoutInflater mInflater;

    FileListAdapter(Context context, List<FileData> files) {
        mFiles = files;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null)
            view = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        FileData data = mFiles.get(position);
        String name = data.getFileName();
        if (data.getFileType() == 1)
            name = name + File.separator;
        view.setText(name);
        return view;
    }
}
