// Stand-in for the Samsung Pen SDK: pen settings (colour, size, pen name).
package com.samsung.android.sdk.pen;

public class SpenSettingPenInfo {
    public int color = 0xFF000000;
    public float size = 10;
    public String name = "";
}
