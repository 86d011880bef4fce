/*
 * Click listener that stops the outer note pad on every click, with no flag check.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.View;

class SpenNotePad$8 implements View.OnClickListener {
    final /* synthetic */ SpenNotePad this$0;

    SpenNotePad$8(SpenNotePad spenNotePad) {
        this.this$0 = spenNotePad;
    }

    public void onClick(View view) {
        this.this$0.stop();
    }
}
