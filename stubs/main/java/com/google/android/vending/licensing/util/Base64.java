// Stand-in for Google Play licensing: its Base64 helper, doing real Base64 through java.util.Base64.
package com.google.android.vending.licensing.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(byte[] source) {
        return new String(java.util.Base64.getEncoder().encode(source), StandardCharsets.US_ASCII);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            // Line breaks and other white space are skipped; any other stray character is an error.
            return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
