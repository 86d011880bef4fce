/*
 * Click listener that sets the outer note pad's button state to 7, but only while its mRightButton
 * flag is true.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.View;

class SpenNotePad$4 implements View.OnClickListener {
    final /* synthetic */ SpenNotePad this$0;

    SpenNotePad$4(SpenNotePad spenNotePad) {
        this.this$0 = spenNotePad;
    }

    public void onClick(View view) {
        if (this.this$0.mRightButton) {
            this.this$0.setButtonState(7);
        }
    }
}
