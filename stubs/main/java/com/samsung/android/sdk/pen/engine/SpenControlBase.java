// Stand-in for the Samsung Pen SDK: the control shown over a selected object.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.view.View;

public class SpenControlBase extends View {
    public SpenControlBase(Context context) {
        super(context);
    }
}
