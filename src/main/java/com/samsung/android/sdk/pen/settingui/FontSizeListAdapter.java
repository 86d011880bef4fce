/*
 * Turns a list of text entries into rows for the font-size dropdown's list, building each row from
 * the platform's single-line spinner item layout. The closed view and each dropdown row are styled
 * the same way: black single-line text cut off with an ellipsis at the end, with size, padding and
 * height in pixels scaled by the owning dropdown's image helper. The adapter reads that dropdown's
 * image helper, SDK version, accessibility manager and default path, so the dropdown must have set
 * these up before any row is drawn.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class FontSizeListAdapter extends ArrayAdapter {
    /**
     * Entries by row position; each element is cast to CharSequence when drawn, so an element of
     * another type throws ClassCastException at that point.
     */
    List items;
    
    Context context;
    /**
     * Owner whose image helper, SDK version, accessibility state and drawable path style every
     * row.
     */
    final SPenFontSizeDropdown dropdown;
    
    public FontSizeListAdapter(final SPenFontSizeDropdown dropdown, Context context, int resourceId, List items) {
        super(context, resourceId, items);
        this.dropdown = dropdown;
        this.items = new ArrayList();
        this.items = items;
        this.context = context;
    }
    
    public View getDropDownView(int index, View convertView, ViewGroup parent) {
    	// A recycled row is reused when given and only a null one is inflated, so every step below
    	// runs on each call to fully restyle a reused row.
    	if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }          

        TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        textView.setText((CharSequence) items.get(index));
        textView.setTextColor(Color.BLACK);
        // 15f goes through the dropdown's density helper and is applied as raw pixels, so the size
        // follows that helper's scaling and not the system font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dropdown.mImageUtil.getIntValueAppliedDensity(15f));
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(dropdown.mImageUtil.getIntValueAppliedDensity(6f), 0, 0, 0);
        
        textView.setMinimumHeight(dropdown.mImageUtil.getIntValueAppliedDensity(37f));
        
        // The pressed and focused selector background is set only on API 19 and above, and only
        // while accessibility is off or its manager is null.
        if (dropdown.mSdkVersion >= 19 && (dropdown.mAccessibilityManager == null || !dropdown.mAccessibilityManager.isEnabled()))
        	convertView.setBackground(dropdown.mImageUtil.setDrawableSelectImg(dropdown.mDefaultPath, "tw_spinner_list_pressed_holo_light", "tw_spinner_list_focused_holo_light"));
        
        return convertView;
    } 

    /**
     * Repeats the styling of getDropDownView for the closed view, so a change to one method must
     * be mirrored in the other to keep both looks matching.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int index, View convertView, ViewGroup parent) {
                
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }          

        TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        textView.setText((CharSequence) items.get(index));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dropdown.mImageUtil.getIntValueAppliedDensity(15f));
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(dropdown.mImageUtil.getIntValueAppliedDensity(6f), 0, 0, 0);
        
        textView.setMinimumHeight(dropdown.mImageUtil.getIntValueAppliedDensity(37f));
        
        if (dropdown.mSdkVersion >= 19 && (dropdown.mAccessibilityManager == null || !dropdown.mAccessibilityManager.isEnabled()))
        	convertView.setBackground(dropdown.mImageUtil.setDrawableSelectImg(dropdown.mDefaultPath, "tw_spinner_list_pressed_holo_light", "tw_spinner_list_focused_holo_light"));
        
        return convertView;
    }
}
