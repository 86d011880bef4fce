/*
 * Applies a color chosen on the palette to the current pen. Action id 12 in minimum mode first
 * expands the color area. Action id 13 opens the floating color picker and switches the canvas
 * tool actions. Any other id recolors the size, beautify and alpha seekbars, the preview, the
 * canvas pen info, the plugin and the picker. Nothing past the expansion happens unless
 * mSettingInfo.name resolves to a plugin index that equals mPenNameIndex and has a plugin object.
 */
package com.samsung.android.sdk.pen.settingui;

import android.widget.LinearLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$3 implements SpenColorPaletteView2$OnColorChangedListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void colorChanged(int color, int colorActionId) {
        if (this.this$0.isMinimumMode && colorActionId == 12) {
            this.this$0.mColorGradationView.setVisibility(0);
            // Width -1 is MATCH_PARENT; the height is 163 scaled by the density helper, and the
            // expand bar is then moved to the density-scaled 428 position.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.this$0.mDrawableImg.getIntValueAppliedDensity(163.0f));
            this.this$0.mColorSelectPickerLayout.setLayoutParams(params);
            this.this$0.isMinimumMode = false;
            this.this$0.deltaOfMiniMode = 0;
            this.this$0.setExpandBarPosition(this.this$0.mDrawableImg.getIntValueAppliedDensity(428.0f));
        }
        int penIndex = this.this$0.mPenPluginManager.getPenPluginIndexByPenName(this.this$0.mSettingInfo.name);
        // An unknown pen name gives -1, so the color is ignored.
        if (penIndex == -1) {
            return;
        }
        if (this.this$0.mPenNameIndex == penIndex && ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(penIndex)).getPenPluginObject() != null) {
            if (colorActionId != 13) {
                this.this$0.mPenSizeSeekbarColor.setColor(color);
                this.this$0.mPenSizeSeekbarColor.setAlpha(255);
                this.this$0.mBeautifySeekbarColor.setColor(color);
                this.this$0.mBeautifyAdvanceCursiveSeekbar.invalidate();
                this.this$0.mBeautifyAdvanceDummySeekbar.invalidate();
                this.this$0.mBeautifyAdvanceSustenanceSeekbar.invalidate();
                this.this$0.mBeautifyAdvanceModulationSeekbar.invalidate();
                if (this.this$0.mCanvasView != null) {
                    SpenSettingPenInfo settingPenInfo = this.this$0.mCanvasView.getPenSettingInfo();
                    if (settingPenInfo != null) {
                        if (((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().getPenAttribute(1)) {
                            // For plugins with attribute 1, keeps the chosen RGB and replaces its
                            // alpha with the low byte of mPenAlpha; e.g. color 0xFF112233 with
                            // mPenAlpha 128 becomes 0x80112233.
                            settingPenInfo.color = (16777215 & color) | ((this.this$0.mPenAlpha << 24) & -16777216);
                        } else {
                            settingPenInfo.color = color;
                        }
                        // mSettingInfo.color changes only here, so without a canvas view or its
                        // pen info the stored color stays as it was.
                        this.this$0.mSettingInfo.color = settingPenInfo.color;
                        this.this$0.mCanvasView.setPenSettingInfo(settingPenInfo);
                        this.this$0.mPenPreview.setStrokeColor(settingPenInfo.color);
                        this.this$0.mPenPreview.invalidate();
                        this.this$0.mPenAlphaSeekbarColor.setColor(settingPenInfo.color);
                        ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().setColor(settingPenInfo.color);
                        this.this$0.mColorPickerSetting.setColorPickerColor(settingPenInfo.color);
                    }
                }
            }
            if (colorActionId == 13) {
                if (this.this$0.mCanvasView != null) {
                    // Saves the actions for tool types 2 and 1 before setting both to 5, so the
                    // picker's close handler can restore them.
                    this.this$0.mPreCanvasPenAction = this.this$0.mCanvasView.getToolTypeAction(2);
                    this.this$0.mPreCanvasFingerAction = this.this$0.mCanvasView.getToolTypeAction(1);
                    this.this$0.mCanvasView.setToolTypeAction(2, 5);
                    this.this$0.mCanvasView.setToolTypeAction(1, 5);
                }
                this.this$0.mColorPaletteView.setColorPickerMode();
                SpenSettingPenLayout2.mColorPickerShow = true;
                // The picker is shown only while the text layout's static flag says its own picker
                // is closed; the first show centers it on the canvas layout.
                if (!SpenSettingTextLayout2.mColorPickerShow) {
                    this.this$0.mColorPickerSetting.show();
                    if (!this.this$0.mFirstTimeColorPickerShow) {
                        this.this$0.mColorPickerSetting.movePosition(this.this$0.mCanvasLayout.getWidth() / 2, this.this$0.mCanvasLayout.getHeight() / 2);
                        this.this$0.mFirstTimeColorPickerShow = true;
                    }
                }
            }
        }
    }

    SpenSettingPenLayout2$3(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
