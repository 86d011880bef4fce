/*
 * Shows a popup list of font sizes below an anchor view and reports the tapped position to a
 * registered listener. The constructor wraps a ListView, backed by the row adapter, in a
 * FrameLayout, sets divider and panel drawables through SPenImageUtil, and gives the popup window
 * its requested size. show() opens the popup, preselects the entry equal to a default string, and
 * caps the height at the space available for the anchor. A tap notifies the listener and then
 * closes the popup. An orientation change only closes it, and updatePosition re-anchors it after a
 * short delay.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

class SPenFontSizeDropdown2 extends SPenDropdownView implements AdapterView.OnItemClickListener {

    // notified with the position of the item picked in the font size dropdown
    public interface SizeDropdownSelectListner {
        void onSelectItem(int position);
    }

    /**
     * Stays null until setOnItemSelectListner is called; until then a tap only dismisses the
     * popup.
     */
    private SizeDropdownSelectListner mListener = null;

    /**
     * Requested popup size, kept so show() can apply it again each time, with the height possibly
     * capped.
     */
    int windowWidth = 0;
    int windowHeight = 0;

    final private ListView mListView;
    final private ArrayList mItemList;
    final private View root;

    final Context context;
    final SPenImageUtil mImageUtil;

    /**
     * Moves the popup back onto the anchor, keeping its current size and offsets.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            window.update(anchor, -1, -1);
        }
    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the dropdown must be
     * built on a thread that has one.
     */
    private final Handler mHandler = new Handler();

    public SPenFontSizeDropdown2(View anchor, ArrayList items, int width, int height, float density) {
        super(anchor);

        windowWidth = width;
        windowHeight = height;

        context = anchor.getContext();
        mItemList = items;

        final String dummy = "";
        mImageUtil = new SPenImageUtil(context, dummy, density);

        final FrameLayout wrapper = new FrameLayout(context);
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        wrapper.addView(mListView);
        root = wrapper;

        setContentView(root);

        // The adapter reads mImageUtil from this dropdown, so it is created only after that helper
        // is assigned.
        final SPenFontSizeDropdown2$ListAdapter adapter = new SPenFontSizeDropdown2$ListAdapter(this, context, android.R.layout.simple_list_item_1, mItemList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(mImageUtil.setDrawableImg("tw_list_divider_holo_light"));
        mListView.setDividerHeight(1);

        setBackgroundDrawable(mImageUtil.setDrawableImg("tw_menu_dropdown_panel_holo_light"));

        // Initial size only; show() sets the width and the capped height again before opening.
        window.setWidth(width);
        window.setHeight(height);
    }

    public void changeOrientation(Configuration config) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The listener receives the row position, not the text, so the caller maps it back to its
        // own list.
        if (mListener != null) {
            mListener.onSelectItem(position);
        }
        dismiss();
    }

    public void setOnItemSelectListner(SizeDropdownSelectListner listener) {
        mListener = listener;
    }

    public void show(int offsetX, int offsetY, String defaultItem) {
        super.show();

        // indexOf compares with equals, so the default must match an entry exactly. For example,
        // "12" in ["10","12"] selects index 1, while an absent or null default leaves the
        // selection unchanged.
        int selIdx = mItemList.indexOf(defaultItem);
        if(selIdx != -1){
            mListView.setSelection(selIdx);
        }

        root.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // reset the window size, with the height capped by the space available for the anchor
        int heightMeasureSpec;

        // For example, a windowHeight of 600 with 400 px available for the anchor gives 400, and
        // with 700 available it stays 600.
        if (windowHeight > window.getMaxAvailableHeight(anchor)) {
            heightMeasureSpec = window.getMaxAvailableHeight(anchor);
        } else {
            heightMeasureSpec = windowHeight;
        }

        window.setWidth(windowWidth);
        window.setHeight(heightMeasureSpec);
        // Size is set before showAsDropDown so the popup opens at its final dimensions.
        window.showAsDropDown(anchor, offsetX, offsetY);

    }

    public void updatePosition() {
        if (mHandler != null) {
            // Runs after 100 ms. Repeated calls queue one run each, and every run re-anchors the
            // popup with its current size.
            mHandler.postDelayed(mRunnable, 100);
        }

    }

}
