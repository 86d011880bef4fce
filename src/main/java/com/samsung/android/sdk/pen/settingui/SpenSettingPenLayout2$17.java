/*
 * Handles a click that raises the pen-size seekbar by one step and turns the new progress into a
 * stroke size for the pen plugin at mPenNameIndex, storing it in mSettingInfo.size and passing it
 * to that plugin with setSize.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;

class SpenSettingPenLayout2$17 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    SpenSettingPenLayout2$17(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }

    public void onClick(View v) {
        // The seekbar clamps at its maximum, so a click at the top recomputes the same size.
        this.this$0.mPenSizeSeekbar.incrementProgressBy(1);
        float penSizeLevel = ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().getMinSettingValue();
        if (this.this$0.mCanvasView != null) {
            // Uses the shorter canvas side as the scale base; a missing canvas view or a zero side
            // falls back to 1080.
            if (this.this$0.mCanvasView.getCanvasWidth() < this.this$0.mCanvasView.getCanvasHeight()) {
                this.this$0.mCanvasSize = this.this$0.mCanvasView.getCanvasWidth();
            } else {
                this.this$0.mCanvasSize = this.this$0.mCanvasView.getCanvasHeight();
            }
            if (this.this$0.mCanvasSize == 0) {
                this.this$0.mCanvasSize = 1080;
            }
        } else {
            this.this$0.mCanvasSize = 1080;
        }
        // Example: plugin minimum 1.0, progress 20 and canvas side 1080 give (1.0 + 2.0) * 1080 /
        // 360 = 9.0.
        this.this$0.mSettingInfo.size = ((penSizeLevel + (((float) this.this$0.mPenSizeSeekbar.getProgress()) / 10.0f)) * ((float) this.this$0.mCanvasSize)) / 360.0f;
        ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().setSize(this.this$0.mSettingInfo.size);
    }
}
