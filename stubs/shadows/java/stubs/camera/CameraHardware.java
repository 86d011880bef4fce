// Part of the camera stand-in: the device's camera as Robolectric's camera shadows learn it. One
// back camera for the old API and the same for camera2: JPEG sizes 800x600 and 640x480, preview
// sizes 640x480 and 320x240, autofocus, auto flash, 4x digital zoom, full hardware level.
package stubs.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

public class CameraHardware {
    // HAL formats of the stream configurations: JPEG blobs and preview surfaces
    private static final int HAL_BLOB = 0x21;
    private static final int HAL_IMPLEMENTATION_DEFINED = 0x22;

    public static void install(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        StreamConfiguration[] configurations = {
                new StreamConfiguration(HAL_BLOB, 800, 600, false),
                new StreamConfiguration(HAL_BLOB, 640, 480, false),
                new StreamConfiguration(HAL_IMPLEMENTATION_DEFINED, 640, 480, false),
                new StreamConfiguration(HAL_IMPLEMENTATION_DEFINED, 320, 240, false)};
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        StreamConfiguration[] noConfigurations = new StreamConfiguration[0];
        StreamConfigurationMap map = new StreamConfigurationMap(configurations, none, none,
                noConfigurations, none, none, noConfigurations, none, none, noConfigurations, none, none,
                noConfigurations, none, none, new HighSpeedVideoConfiguration[0], null, false);

        // Only the keys set below are filled, so reading any other key gives null, although a
        // device that reports the FULL level also reports many more, such as its autofocus modes.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 800, 600));
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {
                CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
                CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH});
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics);
    }
}
