// Stand-in for Google Play licensing: the policy a checker consults, and the reason code that a
// refusal carries.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 9;
}
