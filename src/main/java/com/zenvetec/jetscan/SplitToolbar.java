/*
 * A Toolbar that stretches its action menu view to the full bar width, so the menu items spread
 * across the bar instead of gathering at one end. No other child has its layout params changed.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SplitToolbar extends Toolbar {
   public SplitToolbar(Context context) {
      super(context);
   }

   public SplitToolbar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SplitToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override public void addView(View child, ViewGroup.LayoutParams params) {
      // Let the menu view take the full toolbar width
      if (child instanceof ActionMenuView) {
         // The params are changed before super.addView, so the menu is attached already at
         // MATCH_PARENT.
         params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      super.addView(child, params);
   }
}
