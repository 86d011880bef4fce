/*
 * Applies a color picked on the gradation view to the current pen. The plugin is looked up by the
 * setting's pen name and nothing happens without it. The size and beautify seek bars are tinted,
 * then, if a canvas view with pen settings exists, one final color goes to the canvas settings,
 * mSettingInfo, the alpha bar, preview, palette, plugin and color picker so they all agree.
 */
package com.samsung.android.sdk.pen.settingui;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$4
implements SpenColorGradationView2$onColorChangedListener {
    final SpenSettingPenLayout2 layout;

    SpenSettingPenLayout2$4(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public void onColorChanged(int color, int x, int y) {
        int penPluginIndex = this.layout.mPenPluginManager.getPenPluginIndexByPenName(this.layout.mSettingInfo.name);
        // A result of -1 means no plugin matches the pen name.
        if (penPluginIndex == -1) {
            return;
        }
        if (((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject() == null) {
            return;
        }
        this.layout.mPenSizeSeekbarColor.setColor(color);
        this.layout.mPenSizeSeekbarColor.setAlpha(255);
        this.layout.mBeautifySeekbarColor.setColor(color);
        this.layout.mBeautifyAdvanceCursiveSeekbar.invalidate();
        this.layout.mBeautifyAdvanceDummySeekbar.invalidate();
        this.layout.mBeautifyAdvanceSustenanceSeekbar.invalidate();
        this.layout.mBeautifyAdvanceModulationSeekbar.invalidate();
        // Without a canvas view or its pen settings, only the seek bar tints change.
        if (this.layout.mCanvasView == null) return;
        SpenSettingPenInfo spenSettingPenInfo = this.layout.mCanvasView.getPenSettingInfo();
        if (spenSettingPenInfo == null) return;
        // With plugin attribute 1 set, e.g. mPenAlpha 128 and picked color 0xFF336699 give
        // 0x80336699; otherwise the picked color is used whole, alpha byte included.
        if (((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject().getPenAttribute(1)) {
            // keep the current pen alpha in the top byte
            spenSettingPenInfo.color = this.layout.mPenAlpha << 24 & -16777216 | 16777215 & color;
        } else {
            spenSettingPenInfo.color = color;
        }
        this.layout.mSettingInfo.color = spenSettingPenInfo.color;
        this.layout.mCanvasView.setPenSettingInfo(spenSettingPenInfo);
        this.layout.mPenAlphaSeekbarColor.setColor(spenSettingPenInfo.color);
        this.layout.mPenPreview.setStrokeColor(spenSettingPenInfo.color);
        this.layout.mPenPreview.invalidate();
        this.layout.mColorPaletteView.setColor(spenSettingPenInfo.color);
        ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject().setColor(spenSettingPenInfo.color);
        this.layout.mColorPickerSetting.setColorPickerColor(spenSettingPenInfo.color);
    }
}
