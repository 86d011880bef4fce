/*
 * Handles a click that saves the current pen settings as a new preset, up to 36 entries in the
 * static mPresetInfoList. A new preset is appended to both that list and the adapter's list and
 * becomes the selected item. It is then reported to mPresetListener and scrolled into view.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class SpenSettingPenLayout2$30 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onClick(View v) {
        // Creates the shared list on first use so the size check and loop below have a list to
        // read.
        if (SpenSettingPenLayout2.mPresetInfoList == null) {
            SpenSettingPenLayout2.mPresetInfoList = new ArrayList();
        }
        if (SpenSettingPenLayout2.mPresetInfoList.size() < 36) {
            for (SpenPenPresetInfo info : SpenSettingPenLayout2.mPresetInfoList) {
                // A preset counts as a duplicate only when name, size (exact float equality),
                // color and advanced setting all match; a duplicate shows a short toast and adds
                // nothing.
                if (info.getPenName().equals(this.this$0.mSettingInfo.name) && info.getPenSize() == this.this$0.mSettingInfo.size && info.getColor() == this.this$0.mSettingInfo.color && info.getAdvancedSetting().equals(this.this$0.mSettingInfo.advancedSetting)) {
                    Toast.makeText(this.this$0.mPenContext, this.this$0.mStringUtil.setString("string_already_exists"), 0).show();
                    return;
                }
            }
            SpenPenPresetInfo presetInfo = new SpenPenPresetInfo();
            presetInfo.setPenName(this.this$0.mSettingInfo.name);
            // The preset thumbnail is 65 by 65 after density scaling.
            presetInfo.setBitmapSize(this.this$0.mDrawableImg.getIntValueAppliedDensity(65.0f), this.this$0.mDrawableImg.getIntValueAppliedDensity(65.0f));
            presetInfo.setPenSize(this.this$0.mSettingInfo.size);
            presetInfo.setColor(this.this$0.mSettingInfo.color);
            presetInfo.setAdvancedSetting(this.this$0.mSettingInfo.advancedSetting);
            presetInfo.setPresetImageName(this.this$0.mPresetListAdapter.getPresetImage(this.this$0.mSettingInfo.name));
            SpenSettingPenLayout2.mPresetInfoList.add(presetInfo);
            this.this$0.mPresetListAdapter.mList.add(presetInfo);
            this.this$0.mPresetListAdapter.mCurrentSeleted = SpenSettingPenLayout2.mPresetInfoList.size() - 1;
            this.this$0.mPreviousSelectedPresetIndex = SpenSettingPenLayout2.mPresetInfoList.size() - 1;
            this.this$0.mPresetListAdapter.notifyDataSetChanged();
            this.this$0.presetDisplay();
            if (this.this$0.mPresetListener != null) {
                this.this$0.mPresetListener.onAdded(this.this$0.mSettingInfo);
            }
            this.this$0.mPresetGridView.smoothScrollToPosition(SpenSettingPenLayout2.mPresetInfoList.size() - 1);
            return;
        }
        // At 36 presets, the limit message is formatted with 36 and shown only if the string
        // lookup returned non-null.
        String str = this.this$0.mStringUtil.setString("string_reached_maximum_preset");
        if (str != null) {
            Toast.makeText(this.this$0.mPenContext, String.format(str, new Object[]{Integer.valueOf(36)}), 0).show();
        }
    }

    SpenSettingPenLayout2$30(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
