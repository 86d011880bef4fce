/*
 * Caches the six child views of one list row so getView skips repeated findViewById lookups.
 */
package com.zenvetec.jetscan;

import android.widget.ImageView;
import android.widget.TextView;

// view holder pattern
public class ViewHolder {
    TextView titleView;
    TextView descriptionView;
    TextView sizeView;
    ImageView markView;
    ImageView iconView;
    ImageView grabberView;
}
