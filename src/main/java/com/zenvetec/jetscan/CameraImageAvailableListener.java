package com.zenvetec.jetscan;

import android.media.ImageReader;

/**
 * Only JPEG images (ImageFormat.JPEG is 256) are saved; other formats are left unacquired.
 */
class CameraImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraActivity2 activity;

    CameraImageAvailableListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onImageAvailable(ImageReader reader) {
        if (activity.captureFormat == 256)
            activity.deviceStateCallback.saveImage(reader.acquireNextImage());
    }
}
