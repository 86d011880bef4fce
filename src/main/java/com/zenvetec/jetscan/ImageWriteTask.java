/*
 * Writes a captured image's bytes to a file and then updates CameraActivity2. In batch mode a
 * successful write also opens the saved file on the UI thread; an IOException deletes the file and
 * shows a toast instead. The image and stream are closed on every path, and showCapturing runs
 * after both success and IOException.
 */
package com.zenvetec.jetscan;

import android.media.Image;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class ImageWriteTask implements Runnable {
    final CameraImageSaver owner;
    final android.media.Image image;
    final File file;

    ImageWriteTask(CameraImageSaver saver, android.media.Image image, File file) {
        owner = saver;
        this.image = image;
        this.file = file;
    }

    public void run() {
        // JPEG images carry their whole encoded data in a single plane, so plane 0 holds the
        // complete file contents.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            // Outside batch mode nothing is opened here; the saved file is only left at its cache
            // path.
            if (owner.activity.batchMode) {
                owner.activity.runOnUiThread(new ImageSavedNotifier(this));
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(owner.activity, "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable th) {
            image.close();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        // The image is closed after the bytes were copied into the array, so the buffer is no
        // longer needed.
        image.close();
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        owner.activity.showCapturing();
    }
}
