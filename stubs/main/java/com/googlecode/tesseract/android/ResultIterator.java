// Stand-in for the tesseract Android wrapper's result iterator
// (com.googlecode.tesseract.android.ResultIterator): walks tess4j's TessResultIterator and skips
// words without text (tesseract reports such words for filled shapes).
package com.googlecode.tesseract.android;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.IntBuffer;

public class ResultIterator {
    private final TessAPI api;
    private ITessAPI.TessResultIterator it;

    ResultIterator(TessAPI api, ITessAPI.TessResultIterator it) {
        this.api = api;
        this.it = it;
    }

    public void begin() {
        api.TessPageIteratorBegin(api.TessResultIteratorGetPageIterator(it));
        if (getUTF8Text(TessBaseAPI.PageIteratorLevel.RIL_WORD).trim().isEmpty()) {
            next(TessBaseAPI.PageIteratorLevel.RIL_WORD);
        }
    }

    /** Moves to the next element of level that has text; false when there is none. */
    public boolean next(int level) {
        while (api.TessResultIteratorNext(it, level) != 0) {
            if (!getUTF8Text(level).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public String getUTF8Text(int level) {
        return TessBaseAPI.takeText(api.TessResultIteratorGetUTF8Text(it, level));
    }

    /** {left, top, right, bottom} in image pixels. */
    public int[] getBoundingBox(int level) {
        IntBuffer left = IntBuffer.allocate(1);
        IntBuffer top = IntBuffer.allocate(1);
        IntBuffer right = IntBuffer.allocate(1);
        IntBuffer bottom = IntBuffer.allocate(1);
        api.TessPageIteratorBoundingBox(api.TessResultIteratorGetPageIterator(it), level,
                left, top, right, bottom);
        return new int[]{left.get(0), top.get(0), right.get(0), bottom.get(0)};
    }

    public float confidence(int level) {
        return api.TessResultIteratorConfidence(it, level);
    }

    public void delete() {
        if (it != null) {
            api.TessResultIteratorDelete(it);
            it = null;
        }
    }
}
