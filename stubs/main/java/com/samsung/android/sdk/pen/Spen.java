// Stand-in for the Samsung Pen SDK: the SDK entry point. initialize always reports that this host
// is not a supported vendor device (no S Pen), so the app falls back to its general painter.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {
    public static final int DEVICE_PEN = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("No S Pen on this host",
                SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
    }

    public boolean isFeatureEnabled(int type) {
        // No pen feature exists on this host.
        return false;
    }
}
