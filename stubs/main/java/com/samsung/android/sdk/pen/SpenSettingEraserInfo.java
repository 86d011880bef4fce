// Stand-in for the Samsung Pen SDK: eraser settings (size).
package com.samsung.android.sdk.pen;

public class SpenSettingEraserInfo {
    public float size = 20;
}
