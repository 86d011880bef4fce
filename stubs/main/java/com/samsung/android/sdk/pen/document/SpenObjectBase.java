// Stand-in for the Samsung Pen SDK: base of the objects a page holds.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

public class SpenObjectBase {
    public void setRect(RectF rect, boolean regionOnly) {
    }
}
