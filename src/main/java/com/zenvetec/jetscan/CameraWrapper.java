/*
 * Hands out the system camera2 CameraManager once init has stored a context. init rejects a
 * context whose package queries throw NullPointerException, and below Lollipop throws an
 * undeclared checked exception through sneakyThrow. The manager is cached in a static field,
 * fetched from the first instance that asks, under a static lock.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraWrapper {

    private static final Object lock = new Object();

    /**
     * Static, so the manager fetched through one instance's context is returned by every instance.
     */
    private static CameraManager cameraManager = null;
    private Context context = null;

    private boolean initialized = false;

    public CameraManager getCameraManager() {
        synchronized (lock) {
            // init must have run before the first call here, otherwise context is still null.
            if (null == cameraManager) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            return cameraManager;
        }
    }

    public void init(Context context) {
        try {
            context.getPackageManager();
            context.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context must valid");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // sneakyThrow never returns; the outer throw only lets this line read as a throw
            // statement.
            throw sneakyThrow(new Exception("Android 5.0 (Lollipop) or above supports the Camera SDK"));
        }

        this.context = context;
        initialized = true;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
