// Part of the camera stand-in: android.hardware.Camera (old API) that zooms (4 steps), focuses and
// hands the program's picture callback a JPEG of ShotPicture in the chosen picture size, where
// Robolectric's ShadowCamera has no zoom, never calls autoFocus back and takes empty pictures.
// Focus and picture come later on the main looper, as a camera's do.
package stubs.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowShotCamera extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("zoom-supported") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "4");
            parameters.set("zoom", "0");
        }
        return parameters;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        byte[] data = ShotPicture.jpeg(size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        });
    }
}
