// Part of the camera stand-in: a TextureView whose surface becomes available once it is laid out
// in a window (Robolectric draws no hardware layer, so it never would), telling its
// SurfaceTextureListener as a device does.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class ShadowShotTextureView extends ShadowTextureView {
    @RealObject private TextureView view;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(view, "mListener", listener);
        // Runs after the view is attached and laid out.
        view.post(() -> {
            if (view.getSurfaceTexture() == null) {
                SurfaceTexture texture = new SurfaceTexture(0);
                ReflectionHelpers.setField(view, "mSurface", texture);
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            }
        });
    }
}
