/*
 * Base class for drawing tools hosted by a DrawActivity. init runs first: it stores the activity
 * and uses it as the menu source only when it also implements ActivityCallbacks. In this base
 * class init always returns RET_NOTAVAILABLE. Subclasses supply view creation, command handling,
 * menu updates, saving and freeing.
 */
package com.zenvetec.jetscan;

import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;

public abstract class DrawTool {
    protected DrawActivity mContext;
    protected ActivityCallbacks menuSource = null;
    protected String prefSuffics = "";

    public DrawTool() {
    }
    
    public void setPrefSuffics(String prefSuffics) {
        this.prefSuffics = prefSuffics;
    }

    public InitResult init(DrawActivity activity) {
        mContext = activity;
        if (activity instanceof ActivityCallbacks){
            menuSource = activity;
        }
        return InitResult.RET_NOTAVAILABLE;
    }

    public abstract boolean createView(FrameLayout settingsLayout, RelativeLayout canvasLayout, boolean loadBackground, boolean withTextTool, float ratio);

    public abstract void free();

    public abstract int getMenuID();

    /**
     * The toolbar menu falls back to the main menu ID. The action-bar menu defaults to 0.
     */
    public int getTBarMenuID() {
        return getMenuID();
    }

    public int getABarMenuID() {
        return 0;
    }

    public abstract boolean processCommand(int id);

    public abstract boolean saveAs(String path);

    public abstract boolean saveDrawing(FileOutputStream fileOutputStream);

    public abstract void saveSettingInfo();

    public abstract void updateMenu(Menu menu);
}
