// Stand-in for the Samsung Pen SDK: told of a colour picked on the drawing surface.
package com.samsung.android.sdk.pen.engine;

public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
