// Stand-in for the Samsung Pen SDK: the SDK's "not supported" exception. The only type this host
// raises is VENDOR_NOT_SUPPORTED, since there is no S Pen here.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public static final int VENDOR_NOT_SUPPORTED = 0;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
