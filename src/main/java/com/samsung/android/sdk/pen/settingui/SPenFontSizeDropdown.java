/*
 * Shows a popup list of font-size entries anchored to a view. The constructor puts a ListView
 * inside a FrameLayout, connects FontSizeListAdapter and sizes the window. show() selects the
 * current entry, caps the height and opens the popup below the anchor. A tap passes its position
 * to the registered listener and dismisses the popup. updatePosition() delays and merges
 * re-layouts by posting PositionUpdateRunnable, which reads this object's window, anchor and size
 * fields. The static isAutoScroll flag is shared by all instances and is false only around window
 * show and update calls.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

class SPenFontSizeDropdown extends SPenDropdownView implements AdapterView.OnItemClickListener {
	final Context context;
	private final View root;
    private final ListView mListView;
    final SPenImageUtil mImageUtil;  

    private final ArrayList mItemList;
    private SPenFontSizeDropdown$SizeDropdownSelectListner mListener = null;

    /**
     * Requested popup size in pixels from the constructor; the height is capped only when the
     * popup is shown or updated and is never stored back.
     */
    int windowWidth = 0;
    int windowHeight = 0;
    
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    
    /**
     * May be null; every check treats null the same as accessibility being off.
     */
    AccessibilityManager mAccessibilityManager = null;
    
    private final Runnable mRunnable;
    protected static int mSdkVersion = Build.VERSION.SDK_INT;
    private final Handler mHandler;
    protected static boolean isAutoScroll = true;
	
	public SPenFontSizeDropdown(View anchor, ArrayList list, int width, int height, float communicators) {
        super(anchor);
        mRunnable = new PositionUpdateRunnable(this);
        // Binds to the constructing thread's Looper, so the constructor must run on a thread that
        // has one, normally the UI thread.
        mHandler = new Handler();
        
        windowWidth = width;
        windowHeight = height;
        
        context = anchor.getContext();
        // Kept by reference and passed to the adapter, which stores the same list, so outside
        // changes affect both the rows and the indexOf lookup in show().
        mItemList = list;
        mImageUtil = new SPenImageUtil(context, "", communicators);
        
        mAccessibilityManager = (AccessibilityManager)context.getSystemService( Context.ACCESSIBILITY_SERVICE );

        FrameLayout localFrameLayout = new FrameLayout(context);
        localFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        mListView = new ListView(context);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT));
        localFrameLayout.addView(mListView);
        root = localFrameLayout;
        setContentView(root);
        
        // This row layout id only reaches ArrayAdapter; the adapter's own views inflate the
        // spinner item layout instead.
        FontSizeListAdapter adapter = new FontSizeListAdapter(this,context, android.R.layout.simple_list_item_1, mItemList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        
        mListView.setDivider(mImageUtil.setDrawableImg("tw_list_divider_holo_light"));
        mListView.setDividerHeight(mImageUtil.getIntValueAppliedDensity(1f));
        
        setBackgroundDrawable(mImageUtil.setDrawableImg("tw_menu_dropdown_panel_holo_light"));
        	
        window.setWidth(windowWidth);
        window.setHeight(windowHeight);
    }
    
    public void changeOrientation (Configuration newConfig) {
    	// A configuration change dismisses the popup instead of moving it.
    	dismiss();
    }
    
	public void onItemClick(AdapterView parent, View childView, int position, long id) {
		// The listener is optional; with none set, a tap only dismisses.
		if(mListener != null){
			mListener.onSelectItem(position);
		}
		dismiss();
	}
	
    public void setOnItemSelectListner(SPenFontSizeDropdown$SizeDropdownSelectListner listner){
    	mListener = listner;
    }
    
    public void show(int xOffset, int yOffset, String currentFont) {
    	super.show();
    	
    	// indexOf uses equals, so currentFont must match an entry exactly; an absent value leaves
    	// the list's scroll position as it was.
    	final int idx = mItemList.indexOf(currentFont);
        if(idx != -1){
        	mListView.setSelection(idx);
        } 
    	
    	root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
    	int mHeight = windowHeight;
        
    	// For example, windowHeight 500 with 320 available gives a 320-pixel window; the width is
    	// never capped.
    	if(mHeight > window.getMaxAvailableHeight(anchor)) {
    		mHeight = window.getMaxAvailableHeight(anchor);
        }

        window.setWidth(windowWidth);
        window.setHeight(mHeight);        
        // Not focusable only with the hardware keyboard hidden and accessibility off on API 19+
        if (context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES 
        		&& (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
        	if (mSdkVersion >= 19)
        		window.setFocusable(false);
        	else
        		window.setFocusable(true);
        } else {
        	window.setFocusable(true);
        }
        
        // The flag is false only while showAsDropDown runs.
        isAutoScroll = false;
        window.showAsDropDown(anchor, xOffset, yOffset);
        isAutoScroll = true;
        
        // Only a yOffset of exactly 2 schedules a later refit.
        if (yOffset == 2) {
        	updatePosition();
        }
    }
    
    public void updatePosition() {
    	// A missing handler or window makes this a no-op.
    	if ((mHandler == null) || (window == null)) {
    		return;
    	}
    	
		if (window.isShowing()) {
			// Removing the pending runnable first merges calls made within 100 ms into one update,
			// run 100 ms after the last call; a hidden window schedules nothing.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 100);
		}
    }
}
