// Stand-in for the Samsung Pen SDK: the drawing surface. A plain view that keeps the action of
// each tool type, pan and zoom; it renders nothing (capture returns no bitmap).
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

public class SpenSurfaceView extends View {
    public static final int TOOL_FINGER = MotionEvent.TOOL_TYPE_FINGER;
    public static final int TOOL_SPEN = MotionEvent.TOOL_TYPE_STYLUS;

    public static final int ACTION_GESTURE = 1;
    public static final int ACTION_STROKE = 2;
    public static final int ACTION_ERASER = 3;
    public static final int ACTION_TEXT = 4;

    private final SparseIntArray toolActions = new SparseIntArray();
    private final PointF pan = new PointF();
    private float zoom = 1.0f;

    public SpenSurfaceView(Context context) {
        super(context);
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
    }

    public void setToolTypeAction(int toolType, int action) {
        toolActions.put(toolType, action);
    }

    public int getToolTypeAction(int toolType) {
        return toolActions.get(toolType, ACTION_STROKE);
    }

    public PointF getPan() {
        return new PointF(pan.x, pan.y);
    }

    public float getZoomRatio() {
        return zoom;
    }

    public void setZoom(float x, float y, float ratio) {
        pan.set(x, y);
        zoom = ratio;
    }

    public SpenControlBase getControl() {
        return null;
    }

    public void closeControl() {
    }

    public void close() {
    }

    public void update() {
        invalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        invalidate();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        invalidate();
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
    }

    public void setTextSettingInfo(SpenSettingTextInfo info) {
    }

    /**
     * Listeners are dropped, so touch, colour-picker and text events never reach the app, unlike
     * the Pen SDK surface.
     */
    public void setTouchListener(SpenTouchListener listener) {
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
    }

    /**
     * capturePage and drawObjectList give null here, while the Pen SDK renders to a bitmap, so
     * callers meet null.
     */
    public Bitmap capturePage(float ratio) {
        return null;
    }

    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objects) {
        return null;
    }
}
