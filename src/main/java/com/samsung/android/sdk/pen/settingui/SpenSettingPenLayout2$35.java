/*
 * Mirrors one seek bar into the layout's beautify state: each progress change relabels the
 * sustenance text with the new value, sends it to the plugin, refreshes the setting data and
 * repaints the pen preview.
 */
package com.samsung.android.sdk.pen.settingui;

import android.widget.SeekBar;

class SpenSettingPenLayout2$35
implements SeekBar.OnSeekBarChangeListener {
    final SpenSettingPenLayout2 layout;

    SpenSettingPenLayout2$35(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.layout.mBeautifySustenanceTextView.setText((CharSequence)(this.layout.mSustenanceStr + " " + progress));
        this.layout.setBeautifyAdvancedDataToPlugin(3, progress);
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
