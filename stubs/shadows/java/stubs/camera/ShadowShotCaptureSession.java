// Part of the camera stand-in: a camera2 capture session that answers. Each capture and each new
// repeating request gets a TotalCaptureResult (AF locked after an AF trigger until it is
// cancelled, AE converged), each capture is followed by one more preview frame for the repeating
// callback, and a capture aimed at an ImageReader puts a JPEG of ShotPicture into it.
package stubs.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class ShadowShotCaptureSession extends ShadowCameraCaptureSessionImpl {
    @RealObject private CameraCaptureSession session;
    private CaptureRequest repeating;
    private CameraCaptureSession.CaptureCallback repeatingCallback;
    private Handler repeatingHandler;
    private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                      Handler handler) {
        repeating = request;
        repeatingCallback = callback;
        repeatingHandler = handler;
        deliver(repeatingHandler, repeatingCallback, repeating);
        // A real session returns a new sequence id for each request and repeats the request for
        // every frame; this stub returns 1 each time and sends one result.
        return 1;
    }

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
        if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
            afState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
        } else if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL) {
            afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        }
        for (Surface target : request.getTargets()) {
            ShadowShotImageReader.deliverJpeg(target);
        }
        deliver(handler, callback, request);
        deliver(repeatingHandler, repeatingCallback, repeating);
        return 1;
    }

    private void deliver(Handler handler, CameraCaptureSession.CaptureCallback callback, CaptureRequest request) {
        if (callback == null) {
            return;
        }
        TotalCaptureResultBuilder builder = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_AF_STATE, afState)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        Integer aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
        if (aeMode != null) {
            builder.set(CaptureResult.CONTROL_AE_MODE, aeMode);
        }
        TotalCaptureResult result = builder.build();
        Runnable call = () -> callback.onCaptureCompleted(session, request, result);
        // With a null handler this calls back at once on the caller's thread, where the real
        // session posts to the caller's looper; onCaptureStarted is never called.
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }
}
