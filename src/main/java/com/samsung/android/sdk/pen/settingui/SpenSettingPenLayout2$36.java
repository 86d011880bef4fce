/*
 * Mirrors one seek bar into the layout's beautify state: each progress change relabels the text
 * with the new value, sends it to the plugin, refreshes the setting data and repaints the pen
 * preview.
 */
package com.samsung.android.sdk.pen.settingui;

import android.widget.SeekBar;

class SpenSettingPenLayout2$36
implements SeekBar.OnSeekBarChangeListener {
    final SpenSettingPenLayout2 layout;

    SpenSettingPenLayout2$36(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.layout.mBeautifyDummyTextView.setText((CharSequence)(this.layout.mStringUtil.setString("string_dummy") + " " + progress));
        this.layout.setBeautifyAdvancedDataToPlugin(4, progress);
        // The plugin is written first and the data refreshed next, so the preview reads
        // advancedSetting only after both steps.
        this.layout.updateBeautifySettingData();
        this.layout.mPenPreview.setStrokeAdvancedSetting(this.layout.mSettingInfo.advancedSetting);
        this.layout.mPenPreview.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
