/*
 * Handles a click that closes the color picker and any advanced-setting panel. When the picker's
 * visibility value is 0 and its current color is nonzero, it restores the canvas tool actions
 * saved when the picker opened. It then sends that color to the preview, mSettingInfo, the canvas
 * pen info and the palette. The static mColorPickerShow flag is always cleared at the end.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$26 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onClick(View v) {
        // A current color of 0 skips the color update, but the picker is still hidden.
        if (this.this$0.mColorPickerSetting.getColorPickerSettingVisible() == 0) {
            if (this.this$0.mColorPickerSetting.getColorPickerCurrentColor() != 0) {
                if (this.this$0.mCanvasView != null) {
                    // Type 2 gets back mPreCanvasPenAction and type 1 gets back
                    // mPreCanvasFingerAction, the values the palette listener stored before
                    // setting both to 5.
                    this.this$0.mCanvasView.setToolTypeAction(2, this.this$0.mPreCanvasPenAction);
                    this.this$0.mCanvasView.setToolTypeAction(1, this.this$0.mPreCanvasFingerAction);
                }
                this.this$0.mPenPreview.setStrokeColor(this.this$0.mColorPickerSetting.getColorPickerCurrentColor());
                this.this$0.mPenPreview.invalidate();
                this.this$0.mSettingInfo.color = this.this$0.mColorPickerSetting.getColorPickerCurrentColor();
                if (this.this$0.mCanvasView != null) {
                    SpenSettingPenInfo settingPenInfo = this.this$0.mCanvasView.getPenSettingInfo();
                    if (settingPenInfo != null) {
                        settingPenInfo.color = this.this$0.mColorPickerSetting.getColorPickerCurrentColor();
                        this.this$0.mCanvasView.setPenSettingInfo(settingPenInfo);
                    }
                }
                this.this$0.mColorPaletteView.setColorPickerColor(this.this$0.mColorPickerSetting.getColorPickerCurrentColor());
                this.this$0.mColorPaletteView.invalidate();
            }
            this.this$0.mColorPickerSetting.hide();
        }
        // Hides the advanced panel only when the current plugin exists and reports attribute 4.
        if (!(((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject() == null || !((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().getPenAttribute(4))) {
            ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().hideAdvancedSetting();
            this.this$0.mAdvancedSettingShow = false;
        }
        SpenSettingPenLayout2.mColorPickerShow = false;
    }

    SpenSettingPenLayout2$26(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
