/*
 * Keeps the CameraActivity2 preview transform in step with the TextureView surface and starts the
 * preview session once that surface becomes available.
 */
package com.zenvetec.jetscan;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class CameraTextureListener implements TextureView.SurfaceTextureListener {
    final CameraActivity2 activity;

    CameraTextureListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.configureTransform(width, height);
        activity.createPreviewSession();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself after it is destroyed.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        activity.configureTransform(width, height);
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
