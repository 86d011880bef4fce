/*
 * Caches a list row's child views, so getView can reuse them without repeated findViewById
 * lookups.
 */
package com.zenvetec.jetscan;

import android.widget.ImageView;
import android.widget.TextView;

public class PageViewHolder {

    TextView title;

    TextView description;

    TextView size;

    ImageView mark;

    ImageView icon;

    ImageView grabber;
}
