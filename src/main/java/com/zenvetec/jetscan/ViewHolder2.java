/*
 * Holds a folder row's title, count and icon views; it is stored as the row's tag so recycled rows
 * skip findViewById.
 */
package com.zenvetec.jetscan;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder2 {
    TextView title;
        TextView description;
        ImageView icon;
    }
