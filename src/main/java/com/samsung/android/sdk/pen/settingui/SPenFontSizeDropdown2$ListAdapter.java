/*
 * Supplies the rows of the font-size dropdown list, turning each entry of the caller's list into a
 * single-line, end-ellipsized black text row. The collapsed view (getView) and the open list rows
 * (getDropDownView) get identical styling. Text size, left padding and minimum row height come
 * from the owning dropdown's mImageUtil, so that helper must exist before any row is drawn.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class SPenFontSizeDropdown2$ListAdapter extends ArrayAdapter {
    final SPenFontSizeDropdown2 dropdown;
    Context context;
    /**
     * Replaced in the constructor by the caller's list. Entries are cast to CharSequence when
     * drawn, so every item must be one or a ClassCastException follows.
     */
    List items = new ArrayList();

    public SPenFontSizeDropdown2$ListAdapter(SPenFontSizeDropdown2 dropdown, Context ctx, int textViewResourceId, List objects) {
        super(ctx, textViewResourceId, objects);
        this.dropdown = dropdown;
        items = objects;
        context = ctx;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // A recycled row passed in by the list is reused as is. A new one is inflated only when
        // none is given, with attachToRoot false so the parent adds it itself.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText((CharSequence) items.get(position));
        tv.setTextColor(Color.BLACK);
        // COMPLEX_UNIT_PX makes the helper's returned integer count as raw pixels with no further
        // scaling by the framework.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dropdown.mImageUtil.getIntValueAppliedDensity(18));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(dropdown.mImageUtil.getIntValueAppliedDensity(9), 0, 0, 0);
        tv.setMinimumHeight( dropdown.mImageUtil.getIntValueAppliedDensity(41));

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Styled exactly like the drop-down rows, so the item shown when closed looks the same as
        // in the open list.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText((CharSequence) items.get(position));
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dropdown.mImageUtil.getIntValueAppliedDensity(18));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(dropdown.mImageUtil.getIntValueAppliedDensity(9), 0, 0, 0);
        tv.setMinimumHeight(dropdown.mImageUtil.getIntValueAppliedDensity(41));

        return view;
    }
}
