/*
 * Handles a click that lowers the pen-size seekbar by one step, never below zero, and recomputes
 * the stroke size the same way as the size-increase handler, from the plugin minimum, the progress
 * and the shorter canvas side.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;

class SpenSettingPenLayout2$18 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onClick(View v) {
        // Decrements only while progress is above zero, so the step never asks for a negative
        // progress.
        if (this.this$0.mPenSizeSeekbar.getProgress() > 0) {
            this.this$0.mPenSizeSeekbar.incrementProgressBy(-1);
        }
        float penSizeLevel = ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().getMinSettingValue();
        if (this.this$0.mCanvasView != null) {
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
        this.this$0.mSettingInfo.size = ((penSizeLevel + (((float) this.this$0.mPenSizeSeekbar.getProgress()) / 10.0f)) * ((float) this.this$0.mCanvasSize)) / 360.0f;
        // A negative result is stored as 0 in mSettingInfo but is not sent to the plugin, which
        // keeps its previous size; e.g. a plugin minimum of -1.0 at progress 0 gives a negative
        // size.
        if (this.this$0.mSettingInfo.size >= 0.0f) {
            ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().setSize(this.this$0.mSettingInfo.size);
        } else {
            this.this$0.mSettingInfo.size = 0.0f;
        }
    }

    SpenSettingPenLayout2$18(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
