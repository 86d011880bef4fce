/*
 * Updates the cursive beautify value as its seekbar moves. The label shows the cursive string, a
 * space and the progress; the value goes to the plugin as advanced item 2, and the refreshed
 * advanced setting is redrawn in the preview.
 */
package com.samsung.android.sdk.pen.settingui;

import android.widget.SeekBar;

class SpenSettingPenLayout2$34 implements SeekBar.OnSeekBarChangeListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Touch start and stop are ignored; every progress change, from the user or from code, is
     * applied.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.this$0.mBeautifyCursiveTextView.setText(new StringBuilder(String.valueOf(this.this$0.mStringUtil.setString("string_cursive"))).append(" ").append(progress).toString());
        this.this$0.setBeautifyAdvancedDataToPlugin(2, progress);
        this.this$0.updateBeautifySettingData();
        this.this$0.mPenPreview.setStrokeAdvancedSetting(this.this$0.mSettingInfo.advancedSetting);
        this.this$0.mPenPreview.invalidate();
    }

    SpenSettingPenLayout2$34(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
