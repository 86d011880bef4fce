// Stand-in for the Samsung Pen SDK: one page of a note document, a list of objects over a
// background. It keeps no undo history.
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

public class SpenPageDoc {

    public interface HistoryListener {
        void onCommit(SpenPageDoc pageDoc);

        void onUndoable(SpenPageDoc pageDoc, boolean undoable);

        void onRedoable(SpenPageDoc pageDoc, boolean redoable);
    }

    public static class HistoryUpdateInfo {
    }

    private final ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();

    SpenPageDoc() {
    }

    public void appendObject(SpenObjectBase object) {
        objects.add(object);
    }

    public void selectObject(SpenObjectBase object) {
    }

    public void removeAllObject() {
        objects.clear();
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<SpenObjectBase>(objects);
    }

    public void setBackgroundColor(int color) {
    }

    public void setBackgroundImageMode(int mode) {
    }

    public void setBackgroundImage(String path) {
    }

    /**
     * No history is kept here: the listener is never called and undo or redo give empty arrays,
     * unlike the Pen SDK.
     */
    public void setHistoryListener(HistoryListener listener) {
    }

    public void clearHistory() {
    }

    public boolean isUndoable() {
        return false;
    }

    public boolean isRedoable() {
        return false;
    }

    public HistoryUpdateInfo[] undo() {
        return new HistoryUpdateInfo[0];
    }

    public HistoryUpdateInfo[] redo() {
        return new HistoryUpdateInfo[0];
    }
}
