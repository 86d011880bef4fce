/*
 * Handles a click that toggles the current pen plugin's advanced-setting panel, either opening it
 * inside this layout's parent view with mAdvancedSettingListener or closing it, and flips
 * mAdvancedSettingShow to match.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;
import android.view.ViewGroup;

class SpenSettingPenLayout2$29 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onClick(View v) {
        // With no plugin object at mPenNameIndex, nothing is shown and the flag is left unchanged.
        if (((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject() != null) {
            if (this.this$0.mAdvancedSettingShow) {
                ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().hideAdvancedSetting();
            } else {
                ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenPluginObject().showAdvancedSetting(this.this$0.mPenContext, this.this$0.mAdvancedSettingListener, (ViewGroup) this.this$0.getParent());
            }
            // The flag is flipped after the call, so it records the state the panel was just put
            // into.
            SpenSettingPenLayout2 spenSettingPenLayout = this.this$0;
            boolean advancedSettingShow;
            if (this.this$0.mAdvancedSettingShow) {
                advancedSettingShow = false;
            } else {
                advancedSettingShow = true;
            }
            spenSettingPenLayout.mAdvancedSettingShow = advancedSettingShow;
        }
    }

    SpenSettingPenLayout2$29(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
