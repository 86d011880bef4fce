package com.samsung.android.sdk.pen.settingui;

import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

class SpenSettingPenLayout2$6
implements SeekBar.OnSeekBarChangeListener {
    final SpenSettingPenLayout2 layout;

    SpenSettingPenLayout2$6(SpenSettingPenLayout2 spenSettingPenLayout2) {
        this.layout = spenSettingPenLayout2;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject() == null) {
            return;
        }
        float minSettingValue = ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().getMinSettingValue();
        float maxSettingValue = ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().getMaxSettingValue();
        if (this.layout.mPenAlphaPreview.getVisibility() == 0) {
            float previewHeight = (float)(2.7 + (double)progress * 6.3 / 140.0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, this.layout.mDrawableImg.getIntValueAppliedDensity(previewHeight));
            layoutParams.addRule(9);
            layoutParams.addRule(12);
            layoutParams.rightMargin = this.layout.mDrawableImg.getIntValueAppliedDensity(3.0f);
            layoutParams.leftMargin = this.layout.mDrawableImg.getIntValueAppliedDensity(2.0f);
            layoutParams.bottomMargin = this.layout.mDrawableImg.getIntValueAppliedDensity(9.5f - previewHeight / 2.0f);
            this.layout.mPenAlphaPreview.setLayoutParams(layoutParams);
        }
        this.layout.mPenSizeTextView.setText((CharSequence)String.valueOf((int)minSettingValue * 10 + progress));
        int textX = this.layout.mDrawableImg.getIntValueAppliedDensity(45.0f) + (int)((float)this.layout.mDrawableImg.getIntValueAppliedDensity(197.0f) * ((float)progress / ((maxSettingValue - minSettingValue) * 10.0f)));
        if ((int)minSettingValue * 10 + progress >= 100) {
            textX = this.layout.mDrawableImg.getIntValueAppliedDensity(42.0f) + (int)((float)progress / ((maxSettingValue - minSettingValue) * 10.0f) * (float)this.layout.mDrawableImg.getIntValueAppliedDensity(197.0f));
        }
        this.layout.mPenSizeSeekbar.setContentDescription((CharSequence)(this.layout.mPenSizeTextView.getText().toString() + "\u0000"));
        this.layout.mPenSizeTextView.setX((float)textX);
        this.layout.mPenSizeTextView.setY((float)this.layout.mDrawableImg.getIntValueAppliedDensity(5.0f));
        if (this.layout.mCanvasView != null) {
            if (this.layout.mCanvasView.getCanvasWidth() < this.layout.mCanvasView.getCanvasHeight()) {
                this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasWidth();
            } else {
                this.layout.mCanvasSize = this.layout.mCanvasView.getCanvasHeight();
            }
            if (this.layout.mCanvasSize == 0) {
                this.layout.mCanvasSize = 1080;
            }
        } else {
            this.layout.mCanvasSize = 1080;
        }
        this.layout.mSettingInfo.size = (minSettingValue + (float)progress / 10.0f) * (float)this.layout.mCanvasSize / 360.0f;
        ((SpenPenPluginInfo)this.layout.mPenPluginInfoList.get(this.layout.mPenNameIndex)).getPenPluginObject().setSize(this.layout.mSettingInfo.size);
        this.layout.mPenPreview.setStrokeSize(this.layout.mSettingInfo.size);
        this.layout.mPenPreview.invalidate();
        if (this.layout.mCanvasView != null) {
            SpenSettingPenInfo spenSettingPenInfo = this.layout.mCanvasView.getPenSettingInfo();
            if (spenSettingPenInfo != null) {
                spenSettingPenInfo.size = this.layout.mSettingInfo.size;
                this.layout.mCanvasView.setPenSettingInfo(spenSettingPenInfo);
            }
        }
        if (this.layout.mPenSizeSeekbar.getProgress() == this.layout.mPenSizeSeekbar.getMax()) {
            this.layout.mPenSizePlusButton.setAlpha(0.2f);
            this.layout.mPenSizePlusButton.setSelected(false);
            this.layout.mPenSizePlusButton.setEnabled(false);
            if (this.layout.mPenSizeAutoIncrement) {
                this.layout.mPenSizeAutoIncrement = false;
            }
        } else {
            this.layout.mPenSizePlusButton.setAlpha(1.0f);
            this.layout.mPenSizePlusButton.setEnabled(true);
        }
        if (this.layout.mPenSizeSeekbar.getProgress() == 0) {
            this.layout.mPenSizeMinusButton.setAlpha(0.2f);
            this.layout.mPenSizeMinusButton.setSelected(false);
            this.layout.mPenSizeMinusButton.setEnabled(false);
            if (this.layout.mPenSizeAutoDecrement) {
                this.layout.mPenSizeAutoDecrement = false;
            }
        } else {
            this.layout.mPenSizeMinusButton.setAlpha(1.0f);
            this.layout.mPenSizeMinusButton.setEnabled(true);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
