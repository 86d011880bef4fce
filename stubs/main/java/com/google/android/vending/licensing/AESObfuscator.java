// Stand-in for Google Play licensing: the obfuscator a policy stores its data with. It keeps the
// values it is given; nothing is stored because the licence server stand-in always refuses.
package com.google.android.vending.licensing;

public class AESObfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
