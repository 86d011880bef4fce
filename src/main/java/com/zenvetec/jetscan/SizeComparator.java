package com.zenvetec.jetscan;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders camera2 picture sizes by pixel count, largest first.
 */
class SizeComparator implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        return Long.signum((long) rhs.getWidth() * rhs.getHeight() - (long) lhs.getWidth() * lhs.getHeight());
    }
}
