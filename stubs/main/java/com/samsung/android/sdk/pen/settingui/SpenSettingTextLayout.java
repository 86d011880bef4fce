// Stand-in for the Samsung Pen SDK: the text settings panel. An empty panel that keeps the
// settings info it is given.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

import java.util.HashMap;

public class SpenSettingTextLayout extends FrameLayout {
    private SpenSettingTextInfo info = new SpenSettingTextInfo();

    public SpenSettingTextLayout(Context context, String customImagePath,
            HashMap<String, String> fontNames, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
    }

    public SpenSettingTextInfo getInfo() {
        return info;
    }

    public void setInfo(SpenSettingTextInfo info) {
        this.info = info;
    }

    public void setViewMode(int viewMode) {
    }
}
