// Stand-in for the Samsung Pen SDK: the pen settings panel. An empty panel that keeps the settings
// it is given.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

public class SpenSettingPenLayout extends FrameLayout {
    private SpenSettingPenInfo info = new SpenSettingPenInfo();

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
    }

    public SpenSettingPenInfo getInfo() {
        return info;
    }

    public void setInfo(SpenSettingPenInfo info) {
        this.info = info;
    }

    public void setViewMode(int viewMode) {
    }
}
