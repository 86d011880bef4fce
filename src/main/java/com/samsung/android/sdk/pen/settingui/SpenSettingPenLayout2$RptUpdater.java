/*
 * Repeats a held plus or minus button: each run checks four layout flags in order (size up, size
 * down, alpha up, alpha down), steps the matching seek bar by one and posts a new copy of itself
 * 20 ms later. Only the first set flag acts in a run, and the loop stops once no flag is set. Size
 * steps also recompute mSettingInfo.size and push it to the plugin.
 */
package com.samsung.android.sdk.pen.settingui;

class SpenSettingPenLayout2$RptUpdater
implements Runnable {
    final SpenSettingPenLayout2 layout;

    SpenSettingPenLayout2$RptUpdater(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    @Override
    public void run() {
        // Size up wins when several flags are set, since each branch returns after posting.
        if (this.layout.mPenSizeAutoIncrement) {
            // incrementProgressBy clamps at the bar's max, so at the limit the loop keeps posting
            // until the flag is cleared.
            this.layout.mPenSizeSeekbar.incrementProgressBy(1);
            float minSettingValue = ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().getMinSettingValue();
            // The shorter canvas side sets the scale; 1080 is used when there is no canvas view or
            // that side is 0.
            if (this.layout.mCanvasView != null) {
                if (this.layout.mCanvasView.getCanvasWidth() < this.layout.mCanvasView.getCanvasHeight()) {
                    this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasWidth();
                } else {
                    this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasHeight();
                }
                if (this.layout.mCanvasSize == 0) {
                    this.layout.mCanvasSize = 1080;
                }
            } else {
                this.layout.mCanvasSize = 1080;
            }
            // Progress counts tenths above the plugin minimum, scaled by canvas size: minimum 1,
            // progress 25, canvas 1080 gives (1 + 2.5) * 1080 / 360 = 10.5.
            this.layout.mSettingInfo.size = (minSettingValue + (float)this.layout.mPenSizeSeekbar.getProgress() / 10.0f) * (float)this.layout.mCanvasSize / 360.0f;
            ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().setSize(this.layout.mSettingInfo.size);
            // Posting every 20 ms gives about 50 steps per second while the flag stays set.
            this.layout.repeatUpdateHandler.postDelayed((Runnable)new SpenSettingPenLayout2$RptUpdater(this.layout), 20);
            return;
        }
        if (this.layout.mPenSizeAutoDecrement) {
            this.layout.mPenSizeSeekbar.incrementProgressBy(-1);
            float minSettingValue = ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().getMinSettingValue();
            if (this.layout.mCanvasView != null) {
                if (this.layout.mCanvasView.getCanvasWidth() < this.layout.mCanvasView.getCanvasHeight()) {
                    this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasWidth();
                } else {
                    this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasHeight();
                }
                if (this.layout.mCanvasSize == 0) {
                    this.layout.mCanvasSize = 1080;
                }
            } else {
                this.layout.mCanvasSize = 1080;
            }
            this.layout.mSettingInfo.size = (minSettingValue + (float)this.layout.mPenSizeSeekbar.getProgress() / 10.0f) * (float)this.layout.mCanvasSize / 360.0f;
            ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().setSize(this.layout.mSettingInfo.size);
            this.layout.repeatUpdateHandler.postDelayed((Runnable)new SpenSettingPenLayout2$RptUpdater(this.layout), 20);
            return;
        }
        if (this.layout.mPenAlphaAutoIncrement) {
            this.layout.mPenAlphaSeekbar.incrementProgressBy(1);
            // Alpha steps only move the seek bar; no size or color is computed here.
            this.layout.repeatUpdateHandler.postDelayed((Runnable)new SpenSettingPenLayout2$RptUpdater(this.layout), 20);
            return;
        }
        // With no flag set the runnable ends without reposting, which ends the repeat.
        if (!this.layout.mPenAlphaAutoDecrement) return;
        this.layout.mPenAlphaSeekbar.incrementProgressBy(-1);
        this.layout.repeatUpdateHandler.postDelayed((Runnable)new SpenSettingPenLayout2$RptUpdater(this.layout), 20);
    }
}
