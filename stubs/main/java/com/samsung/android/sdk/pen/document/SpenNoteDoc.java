// Stand-in for the Samsung Pen SDK: a note document of a given size holding pages.
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.IOException;

public class SpenNoteDoc {
    private final int width;

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public SpenPageDoc appendPage() {
        return new SpenPageDoc();
    }

    public void close() throws IOException {
    }
}
