/*
 * Base for drawing implementations used by a DrawActivity: each subclass builds its view, handles
 * menu commands, saves or exports the drawing, frees resources and stores its settings.
 */
package com.zenvetec.jetscan;

import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;

public abstract class Painter {
    /**
     * Empty by default; replaced through setPrefSuffics.
     */
    protected String prefSuffics;

    protected DrawActivity mContext;

    public enum INIT_RETURN {
        RET_NOTAVAILABLE, RET_NEEDINSTALL, RET_OK
    }

    public Painter() {
        prefSuffics = "";
    }

    /**
     * The base version only keeps the activity and reports RET_NOTAVAILABLE; implementations that
     * can run override it.
     */
    public INIT_RETURN init(DrawActivity context) {
        mContext = context;
        return INIT_RETURN.RET_NOTAVAILABLE;
    }

    /*
     * create the painter view inside the given layouts
     */
    public abstract boolean createView(final FrameLayout parent,
                                       RelativeLayout linLayout, boolean colorMode, boolean grayMode, float grayness);

    public abstract boolean processCommand(int item);

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean saveDrawing(FileOutputStream fOut);

    public abstract boolean saveAs(String title);

    public abstract void free();

    /*
     * the painter implementation must save it's settings
     */
    public abstract void saveSettingInfo();

    /*
     * set the painter preferences suffics
     */
    public void setPrefSuffics(String suffics) {
        prefSuffics = suffics;
    }
}
