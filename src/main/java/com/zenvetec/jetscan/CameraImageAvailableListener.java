/*
 * Receives image-ready events from an ImageReader and, when the activity's captureFormat is JPEG,
 * acquires the next image and passes it to activity.deviceStateCallback.saveImage.
 */
package com.zenvetec.jetscan;

import android.graphics.ImageFormat;
import android.media.ImageReader;

/**
 * Only JPEG images are saved; other formats are left unacquired.
 */
class CameraImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraActivity2 activity;

    CameraImageAvailableListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onImageAvailable(ImageReader reader) {
        if (activity.captureFormat == ImageFormat.JPEG)
            activity.deviceStateCallback.saveImage(reader.acquireNextImage());
    }
}
