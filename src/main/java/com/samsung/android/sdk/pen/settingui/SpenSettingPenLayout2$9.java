/*
 * Routes hover events over a slanted row of pen type views to the one view under the pointer,
 * remembering the last index so that a move to a new view first sends the old one a hover exit.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.MotionEvent;
import android.view.View;

class SpenSettingPenLayout2$9
implements View.OnHoverListener {
    final SpenSettingPenLayout2 layout;
    private int preIndex = 0;

    SpenSettingPenLayout2$9(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public boolean onHover(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // map the hover position across the slanted row of pen types to a pen index
        float slope = (float)this.layout.mDrawableImg.getIntValueAppliedDensity(65.0f) / (float)this.layout.mDrawableImg.getIntValueAppliedDensity(89.0f);
        // The x is shifted by the slant at height y plus 21 dp, then divided by the 56 dp step;
        // the cast truncates toward zero.
        int index = (int)((x - ((float)this.layout.mDrawableImg.getIntValueAppliedDensity(89.0f) - y) * slope + (float)this.layout.mDrawableImg.getIntValueAppliedDensity(21.0f)) / this.layout.mDrawableImg.getIntValueAppliedDensity(56.0f));
        // Clamped to the list bounds so get() below stays in range.
        index = index < 0 ? 0 : (index > this.layout.mPenTypeView.size() - 1 ? this.layout.mPenTypeView.size() - 1 : index);
        int previousIndex = this.preIndex < 0 ? 0 : (this.preIndex > this.layout.mPenTypeView.size() - 1 ? this.layout.mPenTypeView.size() - 1 : this.preIndex);
        if (index != previousIndex) {
            // Actions 10 and 9 are hover exit and hover enter; the same event is mutated, so the
            // old view gets an exit and the new one an enter plus accessibility event 128 (view
            // hover enter).
            motionEvent.setAction(10);
            ((View)this.layout.mPenTypeView.get(previousIndex)).dispatchGenericMotionEvent(motionEvent);
            motionEvent.setAction(9);
            ((View)this.layout.mPenTypeView.get(index)).sendAccessibilityEvent(128);
        }
        ((View)this.layout.mPenTypeView.get(index)).dispatchGenericMotionEvent(motionEvent);
        this.preIndex = index;
        return true;
    }
}
