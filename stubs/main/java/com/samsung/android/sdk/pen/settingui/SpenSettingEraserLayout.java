// Stand-in for the Samsung Pen SDK: the eraser settings panel. An empty panel that keeps the
// settings info it is given.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

public class SpenSettingEraserLayout extends FrameLayout {

    public interface EventListener {
        void onClearAll();
    }

    private SpenSettingEraserInfo info = new SpenSettingEraserInfo();

    public SpenSettingEraserLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
    }

    public SpenSettingEraserInfo getInfo() {
        return info;
    }

    public void setInfo(SpenSettingEraserInfo info) {
        this.info = info;
    }

    public void setViewMode(int viewMode) {
    }

    public void setEraserListener(EventListener listener) {
    }
}
