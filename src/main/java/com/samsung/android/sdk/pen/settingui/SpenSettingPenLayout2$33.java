/*
 * Handles a tap on one of the beautify style buttons: it selects that button, deselects the others
 * and resets the advanced beautify values for the style now in mCurrentBeautifyStyle.
 */
package com.samsung.android.sdk.pen.settingui;

import android.view.View;
import android.widget.ImageButton;

import java.util.Iterator;

class SpenSettingPenLayout2$33 implements View.OnClickListener {
    final /* synthetic */ SpenSettingPenLayout2 this$0;

    public void onClick(View v) {
        if (this.this$0.mBeautifyStyleBtnViews != null) {
            int index = 0;
            Iterator iterator = this.this$0.mBeautifyStyleBtnViews.iterator();
            while (iterator.hasNext()) {
                ImageButton btn = (ImageButton) iterator.next();
                if (!btn.equals(v)) {
                    btn.setSelected(false);
                } else if (index != this.this$0.mCurrentBeautifyStyle) {
                    this.this$0.mCurrentBeautifyStyle = index;
                    btn.setSelected(true);
                } else {
                    break;
                }
                index++;
            }
            this.this$0.resetBeautifyAdvanceDataAndUpdateSeekBarUi(this.this$0.mCurrentBeautifyStyle);
        }
    }

    SpenSettingPenLayout2$33(SpenSettingPenLayout2 spenSettingPenLayout) {
        this.this$0 = spenSettingPenLayout;
    }
}
