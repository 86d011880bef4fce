/*
 * Saves a captured camera2 image by choosing a cache JPEG path and posting an ImageWriteTask that
 * writes the bytes, closes the image and notifies the activity.
 */
package com.zenvetec.jetscan;

import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

class CameraImageSaver {
    final CameraActivity2 activity;

    CameraImageSaver(CameraActivity2 activity) {
        this.activity = activity;
    }

    void saveImage(android.media.Image image) {
        String file = AppUtils.getJpgCachePath(activity, "shot");
        File imageFile = new File(file);
        // Posting to the calling thread's looper defers the write until after this method returns,
        // on the same thread.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(new ImageWriteTask(this, image, imageFile));
    }
}
