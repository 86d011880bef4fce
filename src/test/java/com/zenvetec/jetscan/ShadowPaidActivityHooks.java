package com.zenvetec.jetscan;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the billing helper answering "bought" for the read-PDF and OCR features while
 * {@link #paid} is set. Apply with @Config(shadows = ShadowPaidActivityHooks.class).
 */
@Implements(ActivityHooks.class)
public class ShadowPaidActivityHooks {
    public static boolean paid;

    @Implementation
    protected boolean hasReadPdfFeature(Activity activity) {
        return paid;
    }

    @Implementation
    protected boolean hasOcrFeature(Activity activity) {
        return paid;
    }
}
