/*
 * Reacts to the preset grid. Selecting a preset applies its pen, size, color and advanced setting
 * to the pen-type buttons, the canvas and the preview. Deleting one removes it from the static
 * mPresetInfoList and from the adapter's own list, and keeps the selected index on the same
 * preset. Scrolling moves the grid. The adapter's mCurrentSeleted and the layout's
 * mPreviousSelectedPresetIndex are kept equal so the grid highlight and the layout agree.
 * Selecting and deleting both report to mPresetListener when one is set.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$2 implements SpenPenPresetListAdapter$OnClickPresetItemListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void selectPresetItem(int pos) {
        // Clears every pen-type button first so that only the one chosen below stays selected.
        for (int i = 0; i < this.this$0.mPenTypeView.size(); i++) {
            if (this.this$0.mPenTypeView.get(i) != null) {
                ((View) this.this$0.mPenTypeView.get(i)).setSelected(false);
            }
        }
        for (int i = 0; i < this.this$0.mPenTypeView.size(); i++) {
            if (this.this$0.mPenTypeView.get(i) != null) {
                // A pen-type index matches when its plugin's pen name equals the preset's pen
                // name; that index then decides which pen button is highlighted.
                if (((SpenPenPluginInfo) this.this$0.mPenPluginInfoList.get(i)).getPenName().equals(((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenName())) {
                    int penIndex = i;
                    // When access$1 returns true for the preset's pen name, the ChineseBrush
                    // plugin's button is highlighted instead of the matching one.
                    if (SpenSettingPenLayout2.access$1(this.this$0, ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenName())) {
                        penIndex = this.this$0.mPenPluginManager.getPenPluginIndexByPenName("com.samsung.android.sdk.pen.pen.preload.ChineseBrush");
                    }
                    this.this$0.mPresetListAdapter.mCurrentSeleted = pos;
                    this.this$0.mPreviousSelectedPresetIndex = pos;
                    this.this$0.mPresetListAdapter.notifyDataSetChanged();
                    this.this$0.presetDisplay();
                    // The alpha preview is shown (VISIBLE) only for the MagicPen preset; every
                    // other pen hides it (GONE) and shows the color picker layout.
                    if (((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                        this.this$0.isMagicPenEnable = true;
                        this.this$0.mPenAlphaPreview.setVisibility(0);
                    } else {
                        this.this$0.mPenAlphaPreview.setVisibility(8);
                        this.this$0.isMagicPenEnable = false;
                        this.this$0.mColorSelectPickerLayout.setVisibility(0);
                    }
                    ((View) this.this$0.mPenTypeView.get(penIndex)).setSelected(true);
                }
            }
        }
        // The preset's values are written both to mSettingInfo and to the canvas's pen info; with
        // no canvas view or no pen info, neither is updated and mPenPreview is left untouched by
        // this method.
        if (this.this$0.mCanvasView != null) {
            SpenSettingPenInfo info = this.this$0.mCanvasView.getPenSettingInfo();
            if (info != null) {
                this.this$0.mSettingInfo.name = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenName();
                info.name = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenName();
                this.this$0.mSettingInfo.size = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenSize();
                info.size = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getPenSize();
                this.this$0.mSettingInfo.color = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getColor();
                info.color = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getColor();
                this.this$0.mSettingInfo.advancedSetting = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getAdvancedSetting();
                info.advancedSetting = ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).getAdvancedSetting();
                this.this$0.mCanvasView.setPenSettingInfo(info);
                this.this$0.setInfo(this.this$0.mSettingInfo);
                this.this$0.mPenPreview.setPenType(this.this$0.mSettingInfo.name);
                this.this$0.mPenPreview.setStrokeSize(this.this$0.mSettingInfo.size);
                this.this$0.mPenPreview.setStrokeColor(this.this$0.mSettingInfo.color);
                this.this$0.mPenPreview.setStrokeAdvancedSetting(this.this$0.mSettingInfo.advancedSetting);
                this.this$0.mPenPreview.invalidate();
            }
        }
        if (this.this$0.mPresetListener != null) {
            this.this$0.mPresetListener.onSelected(pos);
        }
        this.this$0.playScrollAnimationChoosePen();
    }

    /**
     * Does nothing when the list is empty; a null entry at pos stays in the lists, but the
     * selection is still adjusted.
     */
    public void deletePresetItem(int pos) {
        if (SpenSettingPenLayout2.mPresetInfoList.size() > 0) {
            if (SpenSettingPenLayout2.mPresetInfoList.get(pos) != null) {
                ((SpenPenPresetInfo) SpenSettingPenLayout2.mPresetInfoList.get(pos)).close();
                SpenSettingPenLayout2.mPresetInfoList.remove(pos);
                this.this$0.mPresetListAdapter.mList.remove(pos);
            }
            // Moves the selection with its preset. Deleting the selected one clears it to -1.
            // Deleting an earlier one shifts it back, e.g. selected 3 with 1 deleted gives 2.
            // Deleting a later one leaves it unchanged.
            if (this.this$0.mPreviousSelectedPresetIndex == pos) {
                this.this$0.mPreviousSelectedPresetIndex = -1;
                this.this$0.mPresetListAdapter.mCurrentSeleted = -1;
            } else if (this.this$0.mPreviousSelectedPresetIndex > pos) {
                this.this$0.mPreviousSelectedPresetIndex--;
                this.this$0.mPresetListAdapter.mCurrentSeleted = this.this$0.mPreviousSelectedPresetIndex;
            } else {
                this.this$0.mPresetListAdapter.mCurrentSeleted = this.this$0.mPreviousSelectedPresetIndex;
            }
            this.this$0.mPresetListAdapter.notifyDataSetChanged();
            this.this$0.presetDisplay();
            if (this.this$0.mPresetListener != null) {
                this.this$0.mPresetListener.onDeleted(pos);
            }
        }
    }

    public void setScrollPresetGridToIndex(int position) {
        this.this$0.mPresetGridView.smoothScrollToPosition(position);
    }

    SpenSettingPenLayout2$2(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
