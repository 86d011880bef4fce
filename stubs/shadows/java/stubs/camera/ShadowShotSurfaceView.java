// Part of the camera stand-in: a SurfaceView whose surface is created once it is attached and laid
// out, telling its holder's callbacks as a device does (Robolectric's never creates one), so the
// old camera API's preview can start.
package stubs.camera;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowShotSurfaceView extends ShadowSurfaceView {
    @RealObject private SurfaceView view;

    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view.post(() -> {
            FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        });
    }
}
