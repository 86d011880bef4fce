package com.samsung.android.sdk.pen.settingui;

import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$5
implements SeekBar.OnSeekBarChangeListener {
    final SpenSettingPenLayout2 layout;
    int oldProgress = -1;

    SpenSettingPenLayout2$5(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int penPluginIndex = this.layout.mPenPluginManager.getPenPluginIndexByPenName(this.layout.mSettingInfo.name);
        if (penPluginIndex == -1) {
            return;
        }
        if (((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject() == null) {
            return;
        }
        if (seekBar != this.layout.mPenAlphaSeekbar) return;
        if (this.oldProgress == progress) return;
        if (this.layout.mPenAlphaPreview.getVisibility() == 0) {
            this.layout.mPenAlphaPreview.setAlpha((float)(progress / 100.0));
        }
        this.layout.mPenAlphaTextView.setText((CharSequence)(String.valueOf(progress + 1) + "%"));
        int textX = this.layout.mDrawableImg.getIntValueAppliedDensity(43.0f) + (int)((float)this.layout.mDrawableImg.getIntValueAppliedDensity(193.0f) * ((float)progress / 99.0f));
        this.layout.mPenAlphaSeekbar.setContentDescription((CharSequence)(this.layout.mPenAlphaTextView.getText().toString() + "\u0000"));
        this.layout.mPenAlphaTextView.setX((float)textX);
        this.layout.mPenAlphaTextView.setY((float)this.layout.mDrawableImg.getIntValueAppliedDensity(5.0f));
        this.oldProgress = progress;
        if (this.layout.mCanvasView != null) {
            SpenSettingPenInfo spenSettingPenInfo = this.layout.mCanvasView.getPenSettingInfo();
            if (spenSettingPenInfo != null) {
                if (((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject().getPenAttribute(1)) {
                    this.layout.mPenAlpha = Math.round((float)progress * 255.0f / 99.0f);
                    this.layout.mPenPreview.setStrokeAlpha(this.layout.mPenAlpha);
                    this.layout.mPenPreview.invalidate();
                    spenSettingPenInfo.color = this.layout.mPenAlpha << 24 & -16777216 | spenSettingPenInfo.color & 16777215;
                    this.layout.mPenAlphaSeekbarColor.setColor(spenSettingPenInfo.color);
                    this.layout.mSettingInfo.color = spenSettingPenInfo.color;
                }
                this.layout.mCanvasView.setPenSettingInfo(spenSettingPenInfo);
                ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(penPluginIndex)).getPenPluginObject().setColor(spenSettingPenInfo.color);
            }
        }
        if (this.layout.mPenAlphaSeekbar.getProgress() == this.layout.mPenAlphaSeekbar.getMax()) {
            this.layout.mOpacityPlusButton.setAlpha(0.2f);
            this.layout.mOpacityPlusButton.setSelected(false);
            this.layout.mOpacityPlusButton.setEnabled(false);
            if (this.layout.mPenAlphaAutoIncrement) {
                this.layout.mPenAlphaAutoIncrement = false;
            }
        } else {
            this.layout.mOpacityPlusButton.setAlpha(1.0f);
            this.layout.mOpacityPlusButton.setEnabled(true);
        }
        if (this.layout.mPenAlphaSeekbar.getProgress() == 0) {
            this.layout.mOpacityMinusButton.setAlpha(0.2f);
            this.layout.mOpacityMinusButton.setSelected(false);
            this.layout.mOpacityMinusButton.setEnabled(false);
            if (this.layout.mPenAlphaAutoDecrement) {
                this.layout.mPenAlphaAutoDecrement = false;
            }
        } else {
            this.layout.mOpacityMinusButton.setAlpha(1.0f);
            this.layout.mOpacityMinusButton.setEnabled(true);
        }
        if (!this.layout.isMagicPenEnable) return;
        if (this.layout.alphaDrawable != null) {
            this.layout.alphaDrawable.setAlpha(this.layout.mPenAlpha);
        }
        this.layout.mPenAlphaSeekbarColor.setColor(0);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!this.layout.isMagicPenEnable) return;
        this.layout.alphaDrawable.setAlpha(this.layout.mPenAlpha);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!this.layout.isMagicPenEnable) return;
        this.layout.handler.postAtFrontOfQueue(new SpenSettingPenLayout2$5$1(this));
    }

}
