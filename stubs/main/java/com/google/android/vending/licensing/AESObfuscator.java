// Stand-in for Google Play licensing: the obfuscator a policy stores its data with. Nothing is
// stored because the licence server stand-in always refuses, so it keeps nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
