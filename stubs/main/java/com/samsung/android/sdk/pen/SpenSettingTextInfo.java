// Stand-in for the Samsung Pen SDK: text settings (colour, size).
package com.samsung.android.sdk.pen;

public class SpenSettingTextInfo {
    public int color = 0xFF000000;
    public float size = 20;
}
