/*
 * Reacts to the beautify switch. It always shows or hides the beautify setting views. For a
 * Chinese pen, or a pen for which access$1 returns true, it also swaps the active plugin between
 * Beautify (checked) and ChineseBrush (unchecked).
 */
package com.samsung.android.sdk.pen.settingui;

import android.widget.CompoundButton;

class SpenSettingPenLayout2$32 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.this$0.showBeautifySettingViews(isChecked);
        if (this.this$0.isChinesePen(this.this$0.mSettingInfo.name) || SpenSettingPenLayout2.access$1(this.this$0, this.this$0.mSettingInfo.name)) {
            if (isChecked) {
                this.this$0.mPenNameIndex = this.this$0.mPenPluginManager.getPenPluginIndexByPenName("com.samsung.android.sdk.pen.pen.preload.Beautify");
            } else {
                this.this$0.mPenNameIndex = this.this$0.mPenPluginManager.getPenPluginIndexByPenName("com.samsung.android.sdk.pen.pen.preload.ChineseBrush");
            }
            // The name is re-read from the plugin list so mSettingInfo matches the newly chosen
            // index before the data, UI and expand image are refreshed.
            this.this$0.mSettingInfo.name = ((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(this.this$0.mPenNameIndex)).getPenName();
            this.this$0.updateBeautifySettingData();
            this.this$0.beautifyUpdateSettingUI(isChecked);
            this.this$0.drawExpendImage(this.this$0.mSettingInfo.name);
        }
    }

    SpenSettingPenLayout2$32(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
