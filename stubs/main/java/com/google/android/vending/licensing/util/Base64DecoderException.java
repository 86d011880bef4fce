// Stand-in for Google Play licensing: thrown by util.Base64 for text that is not Base64.
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
