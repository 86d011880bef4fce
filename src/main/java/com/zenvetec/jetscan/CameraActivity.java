/*
 * Runs a full-screen camera screen that takes JPEG photos and writes each one to a cache path. It
 * opens the first back camera (then front, then the default one), applies the preferred picture
 * size, flash, focus and JPEG quality, and fits the preview to the picture's aspect ratio. A shot
 * starts from the on-screen shutter or the hardware camera key. It goes through autofocus when
 * supported, with a focus timer as a fallback, then asks the camera for a JPEG, which arrives in
 * onPictureTaken. The capturing flag and the focus and shot timers are shared across these
 * callbacks and are cleared on pause or error. In single mode the activity finishes after one
 * shot; in batch mode each saved file goes to FileOpener and the preview restarts.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * The class implements the gesture overlay, autofocus, picture, preview and surface callbacks
 * itself, so the camera and the views all call back into this one instance and share its
 * capture-state fields.
 */
@SuppressLint("NewApi") public class CameraActivity extends Activity implements
        GestureOverlayView.OnGestureListener, Camera.AutoFocusCallback, Camera.PictureCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Null while no camera is open: openCamera assigns it, onPause releases it and sets it back to
     * null, and onResume reopens the camera when it finds null.
     */
    Camera camera = null;
    ImageButton shootButton;
    ImageButton orientationButton;
    ImageButton doneButton;
    ImageButton flashButton;
    ImageButton flashRotButton;
    ImageView portraitView;
    ImageView landscapeView;
    /**
     * Comes from the "Portrait" intent extra and is flipped by the orientation button. It decides
     * the extra quarter turn written into each JPEG and which rotated button drawables are shown.
     */
    boolean portraitMode;
    /**
     * Comes from the "BatchMode" intent extra. When set, the activity stays open after each shot
     * and hands every saved file to FileOpener.
     */
    boolean batchMode;
    /**
     * True only when the camera lists FOCUS_MODE_AUTO and the combined parameter update in
     * openCamera succeeded; otherwise the shutter shoots without focusing.
     */
    boolean autoFocusSupported;
    boolean autoFocusEnabled;
    /**
     * Upper bound for volume-key zoom steps. When zoom is unsupported it is 0, so every step is
     * clamped to 0.
     */
    int maxZoom;
    /**
     * Raw list from getSupportedFlashModes, which may be null. updateFlashButtons and
     * toggleFlashMode both check for null before using it.
     */
    List flashModes;
    /**
     * Static, so the value set by setCameraDisplayOrientation is shared by all instances. Every
     * capture path passes it to setRotation as the JPEG rotation.
     */
    private static int displayRotation = 0;
    private int cameraId;
    private SurfaceHolder surfaceHolder;
    private SurfaceView previewView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Vibrator vibrator;

    private boolean previewReleased = false;
    /**
     * Delay before the task scheduled by startFocusTimer runs.
     */
    private static int focusDelayMs = 15000; // focus timeout after 15s
    private static int shotDelayMs = 15000; // timeout for image aquisition
    /**
     * Non-null only while a focus attempt is pending. onFocusTimeout acts only when it is set, and
     * onPause checks it to restore the controls.
     */
    Timer focusTimer = null;
    /**
     * Set once a picture is requested from the autofocus or focus-timeout path. onAutoFocus will
     * not start a second shot while it is non-null; cancelShotTimer and resetAfterError clear it.
     */
    Timer shotTimer = null;
    /**
     * Set once the surface is attached. onShutterPressed refuses to shoot while it is false, and
     * onPause stops the preview only when it is true.
     */
    private boolean previewRunning = false;
    /**
     * Set just before camera.takePicture and cleared in onPictureTaken, resetAfterError and
     * onPause. It keeps a second takePicture from being issued while one is pending.
     */
    private boolean capturing = false;
    /**
     * Makes the preview-size and margin fitting in startPreview run only once; onCreate resets it
     * to false.
     */
    private boolean previewSizeSet = false;

    /**
     * Created lazily by playShutterSound and released in onStop.
     */
    private MediaPlayer shutterPlayer = null;
    private boolean stopPending = false;

    /**
     * Rotates the preview to match the display and stores the rotation
     * used for the saved pictures.
     */
    @SuppressLint("NewApi") public static void setCameraDisplayOrientation(
            Activity activity, int cameraId, Camera camera) {
        // CameraInfo and getCameraInfo need API level 9. On older versions nothing is changed and
        // displayRotation keeps its previous value. Any Throwable raised inside is swallowed.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, info);
                int rotation = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();
                int degrees;
                // Turns the display's Surface rotation constant into degrees; an unknown value
                // counts as 0.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
                int result;
                // Front camera example: sensor orientation 270 with display 0 gives
                // displayRotation 270 and a preview rotation of (360-270)%360 = 90. The mirrored
                // preview needs the inverse angle.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    displayRotation = (info.orientation + degrees) % 360;
                    result = (360 - displayRotation) % 360; // compensate the mirror
                } else { // back-facing
                    // Back camera example: sensor orientation 90 with display 270 gives
                    // (90-270+360)%360 = 180. The same angle serves as both the preview rotation
                    // and the JPEG rotation.
                    result = (info.orientation - degrees + 360) % 360;
                    displayRotation = result;
                }

                Log.d("TAG", "setCameraDisplayOrientation: "
                        + info.orientation + ", " + degrees);

                // This rotates only the on-screen preview. Saved pictures are rotated separately
                // through setRotation before each shot, using displayRotation.
                camera.setDisplayOrientation(result);
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Returns the first back-facing camera id, or failing that the first front-facing one, or -1.
     * It also returns -1 when the camera-count API is missing and throws NoSuchMethodError.
     */
    private int findCameraId() {
        int cameraId = 0;
        try {
            // -1 marks "none found yet"; with zero cameras neither loop runs and -1 is returned.
            cameraId = -1;
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }

            // check if a front camera exists
            if (cameraId == -1) {
                for (int i = 0; i < numberOfCameras; i++) {
                    CameraInfo info = new CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            }
        }
        catch (NoSuchMethodError e) {
            cameraId = -1;
        }

        return cameraId;
    }

    private void openCamera() {
        previewRunning = false;
        camera = null;

        // A -1 result sends openCamera to the no-argument Camera.open below.
        cameraId = findCameraId();

        // without a camera id fall back to the default camera
        try {
            if (cameraId == -1) {
                camera = Camera.open();
            }
            else {
                camera = Camera.open(cameraId);
            }
        } catch (Exception e) {
            // If opening throws, for example because the camera is in use, camera is left null and
            // handled by the branch below.
            camera = null;
        }

        // With no camera the screen reports a cancelled result and finishes.
        if (camera == null) {
            Toast.makeText(this, getString(R.string.cantcustomcamera),
                    Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } else {
            Camera.Parameters params = camera.getParameters();


            // zoom
            if (params.isZoomSupported()) {
                maxZoom = params.getMaxZoom();
            } else {
                maxZoom = 0;
            }

            // image size
            Camera.Size size= params.getPictureSize();
            List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
            int nbs=0;
            if (supportedPictureSizes!=null) {
                nbs = supportedPictureSizes.size();
            }
            // The preferred picture size, compared against each size's longer side in pixels; 0
            // selects the largest size.
            int bestSize = Preferences.getImageSize(this);
            int bestSizeIndex = -1;
            int nIndex = -1;
            // bestDiff has two roles. With a preference of 0 it holds the largest long side seen
            // so far, starting at 0. Otherwise it holds the smallest overshoot above the
            // preference, starting at 1000000.
            int bestDiff = 0;
            if (bestSize==0) {
                bestDiff = 0;
            } else {
                bestDiff = 1000000;
            }
            int maxSize = 0;
            int currentSize = 0;
            // The first pass finds the largest long side and its index; nIndex stays -1 when the
            // list is null or empty.
            for (int i=0; i<nbs; i++) {
                currentSize = Math.max(supportedPictureSizes.get(i).height, supportedPictureSizes.get(i).width);
                if (currentSize>maxSize) {
                    maxSize = currentSize;
                    nIndex = i;
                }
            }
            // Example: long sides 4000, 3264 and 2048 with a preference of 3000. The largest
            // (4000) exceeds it, so the second pass picks the smallest size at or above 3000,
            // which is 3264 with an overshoot of 264. A preference of 5000 takes the else branch
            // and gets 4000.
            if (maxSize>bestSize || nIndex<0) {
                bestSizeIndex = nbs-1;
                for (int i=0; i<nbs; i++) {
                    currentSize = Math.max(supportedPictureSizes.get(i).height, supportedPictureSizes.get(i).width);
                    if (bestSize==0) {
                        if (currentSize>bestDiff) {
                            bestDiff = currentSize;
                            bestSizeIndex = i;
                        }
                    }
                    else {
                        if (currentSize<bestSize) continue;
                        if (currentSize-bestSize<bestDiff) {
                            bestDiff = currentSize-bestSize;
                            bestSizeIndex = i;
                        }
                    }
                }
            }
            else {
                // no size exceeds the preferred one: take the largest
                bestSizeIndex = nIndex;
            }
            // bestSizeIndex stays -1 only when no sizes are listed. It starts at nbs-1, which is
            // -1 in that case, and the loop does not run.
            if (bestSizeIndex!=-1) {
                Camera.Size bestImageSize = supportedPictureSizes.get(bestSizeIndex);
                try {
                    params.setPictureSize(bestImageSize.width, bestImageSize.height);
                    camera.setParameters(params);
                }
                catch (Exception e) {
                    // When the camera rejects the size, params goes back to the previous size so
                    // that later setParameters calls in this method do not resend the rejected
                    // one.
                    params.setPictureSize(size.width, size.height);
                }
            }

            // auto-flash
            flashModes = params.getSupportedFlashModes();
            // An empty stored flash mode means auto flash, if the camera lists it. Otherwise the
            // stored mode is applied, and a rejection is ignored.
            String flashSetting = Preferences.getFlashMode(this);
            if (flashSetting.length()==0) {
                String oldFlash = params.getFlashMode();
                if (flashModes != null
                        && flashModes.indexOf(Camera.Parameters.FLASH_MODE_AUTO) != -1) {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        camera.setParameters(params);
                    }
                    catch (Exception e) {
                        // Restores the previous mode in params so later parameter updates do not
                        // repeat the rejected one.
                        params.setFlashMode(oldFlash);
                    }
                }
            }
            else {
                try {
                    params.setFlashMode(flashSetting);
                    camera.setParameters(params);
                }
                catch (Exception e) {
                }
            }


            // auto-focus
            List<String> focusModes = params.getSupportedFocusModes();
            autoFocusSupported = false;
            autoFocusEnabled = false;
            if (focusModes != null
                    && focusModes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO) != -1) {
                // The focus mode is only placed in params here; it is sent to the camera together
                // with the JPEG settings below.
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusSupported = true;
            }
            try {
                params.setPictureFormat(ImageFormat.JPEG);
                params.setJpegQuality(Preferences.getJpegQuality(this));
                camera.setParameters(params);
            }
            catch (Exception e) {
                // If that combined update fails, autofocus counts as unsupported and the shutter
                // goes straight to takePicture.
                autoFocusSupported = false;
            }
            // Sets the preview rotation and displayRotation before any shot can read it.
            CameraActivity.setCameraDisplayOrientation(this, cameraId, camera);
        }
    }

    /**
     * Opens the camera if needed, attaches the surface, fits the preview once, then starts it. It
     * runs from surfaceCreated and onResume, and on failure it finishes the activity with a
     * cancelled result.
     */
    private void startPreview() {
        // start preview if currently not
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        try {
            // The holder must already have a surface. This is why the first call comes from
            // surfaceCreated.
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            previewRunning = true;
        } catch (IOException e) {
            // nothing
        }

        // if preview size doesn't match aspect ratio of the photo
        if (previewSizeSet == false) {
            // Runs once per activity instance, guarded by previewSizeSet.
            Camera.Parameters params = camera.getParameters();
            previewSizeSet = true;

            Camera.Size size = params.getPreviewSize();
            float ratioPreview =  (float)size.width/(float)size.height;
            float ratioPicture =  (float)params.getPictureSize().width/(float)params.getPictureSize().height;
            // Example: a 4000x3000 picture has ratio 1.333. A 1920x1080 preview (1.778) does not
            // match, so the widest listed preview with exactly that float ratio, such as
            // 1440x1080, is chosen. If none matches, the current preview size is kept.
            if (ratioPreview != ratioPicture) {
                List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
                int nbp = previewSizes.size();
                int bestSize = -1;
                int bestWidth = 0;
                for (int i=0; i<nbp; i++) {
                    if (previewSizes.get(i).width > bestWidth) {
                        if ((float)previewSizes.get(i).width/(float)previewSizes.get(i).height == ratioPicture) {
                            bestSize = i;
                            bestWidth = previewSizes.get(i).width;
                        }
                    }
                }
                if (bestSize>=0) {
                    params.setPreviewSize(previewSizes.get(bestSize).width, previewSizes.get(bestSize).height);
                    camera.setParameters(params);
                    size = params.getPreviewSize();
                }
            }


            // fit the preview into its container keeping the aspect ratio
            int containerWidth = previewView.getWidth();
            int containerHeight = previewView.getHeight();
            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams)previewView.getLayoutParams(); // container is RelativeLayout

            // In landscape the preview's width and height are swapped before the comparison below.
            int orientation = getResources().getConfiguration().orientation;
            int width = orientation == Configuration.ORIENTATION_LANDSCAPE ? size.height : size.width;
            int height = orientation == Configuration.ORIENTATION_LANDSCAPE ? size.width : size.height;
            int marginX = 0;
            int marginY = 0;
            // Example: a container of 1080x1920 with width 1440 and height 1080. 1080*1440 is not
            // greater than 1920*1080, so marginY = (1920 - 1440*1080/1080)/2 = 240, which
            // letterboxes the top and bottom. All of this is integer arithmetic.
            if (containerWidth*width>containerHeight*height) {
                marginX = (containerWidth-height*containerHeight/width)/2;
            }
            else {
                marginY = (containerHeight-width*containerWidth/height)/2;
            }
            if (marginX!=0 || marginY!=0) {
                relLayoutParams.setMargins(marginX, marginY, marginX, marginY);
            }
            previewView.setLayoutParams(relLayoutParams);
        }

        try {
            // If the preview cannot start, the screen gives up with a cancelled result.
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.cantcustomcamera),
                    Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * The timer starts before autoFocus so a focus callback that never arrives is still covered.
     * If autoFocus throws, the timer is cancelled and the picture is taken unfocused.
     */
    private void startAutoFocus() {
        startFocusTimer();
        try {
            camera.autoFocus(this);
        }
        catch (Throwable e) {
            cancelFocusTimer();
            takePicture();
        }
    }

    private void onShutterPressed() {
        // A pending capture ignores the shutter; capturing is cleared once the shot ends.
        if (capturing) return;
        // Without a running preview only a toast appears, and the controls stay as they are.
        if (!previewRunning) {
            Toast.makeText(this, getString(R.string.cantcustomcamera),
                    Toast.LENGTH_LONG).show();
        }
        else {

            // disable take and cancel buttons until camera is ready
            setControlsVisible(true);

            if (autoFocusSupported) {
                startAutoFocus();
            }
            else {
                takePicture();
            }
        }
    }

    /**
     * Schedules a CameraTickTask, bound to a CameraUpdateHandler for this activity, to run once
     * after shotDelayMs. It is synchronized on the activity like the other timer methods.
     */
    synchronized void startShotTimer() {
        shotTimer = new Timer();
        CameraUpdateHandler handler = new CameraUpdateHandler(this);
        CameraTickTask task = new CameraTickTask(this, handler);
        shotTimer.schedule(task, shotDelayMs);
    }

    // true hides the controls and shows the progress indicator
    void setControlsVisible(boolean visible) {
        if (visible) {
            shootButton.setVisibility(View.INVISIBLE);
            orientationButton.setVisibility(View.INVISIBLE);
            portraitView.setVisibility(View.INVISIBLE);
            landscapeView.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            // The progress view is looked up by id on each call rather than kept in a field.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
        else {
            shootButton.setVisibility(View.VISIBLE);
            orientationButton.setVisibility(View.VISIBLE);
            portraitView.setVisibility(View.VISIBLE);
            landscapeView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the pending shot task if there is one; with no timer it only sets the field to null.
     */
    synchronized void cancelShotTimer() {
        if (shotTimer!=null) {
            shotTimer.cancel();
        }
        shotTimer = null;
    }

    /**
     * Brings the screen back to its idle state after a failed shot: message, controls, done
     * button, and both the shot timer reference and capturing cleared. The timer itself is not
     * cancelled here.
     */
    synchronized void resetAfterError() {
        Toast.makeText(this, getString(R.string.cantcustomcamera),
                Toast.LENGTH_LONG).show();
        setControlsVisible(false);
        updateDoneButton();
        shotTimer = null;
        capturing = false;
    }

    void takePicture() {

        // Writes the JPEG rotation into the camera parameters, then requests a capture unless one
        // is already pending.
        if (portraitMode) {
            Camera.Parameters parameters = camera.getParameters();
            // Portrait shots need a quarter turn on top of the display rotation so the saved JPEG
            // is upright. Example: displayRotation 270 gives 360, which wraps to 0.
            parameters.setRotation((displayRotation+90)%360);
            try {
                // A rejected rotation is ignored, and the shot keeps whatever rotation the camera
                // already had.
                camera.setParameters(parameters);
            }
            catch (Exception e) {
            }

        }
        else {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(displayRotation);
            try {
                camera.setParameters(parameters);
            }
            catch (Exception e) {
            }
        }

        if (!capturing) {
            capturing = true;
            playShutterSound();
            // Asks for a garbage collection before the JPEG buffer is delivered.
            System.gc();
            // The shutter and raw callbacks are null, so only the JPEG bytes come back, through
            // onPictureTaken on this activity.
            camera.takePicture(null, null, this);
        }
    }

    /**
     * Plays only when the notification stream volume is nonzero. The player is created on first
     * use and reused until onStop releases it.
     */
    public void playShutterSound() {
        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).
                getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume!=0) {
            if (shutterPlayer==null) {
                shutterPlayer = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            // MediaPlayer.create can return null, for example when the sound file is missing, and
            // then no sound plays.
            if (shutterPlayer!=null) {
                shutterPlayer.start();
            }
        }

    }

    /**
     * Acts only while focusTimer is still set, so a timeout that arrives after a focus result, a
     * cancel or a pause does nothing. It sets the same rotation as a successful focus, stops
     * preview callbacks, shoots and starts the shot timer.
     */
    synchronized void onFocusTimeout() {
        if (focusTimer!=null) {
            focusTimer = null;
            //check if in portrait mode
            if (portraitMode) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation((displayRotation+90)%360);
                try {
                    camera.setParameters(parameters);
                }
                catch (Exception e) {
                }

            }
            else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(displayRotation);
                try {
                    camera.setParameters(parameters);
                }
                catch (Exception e) {
                }
            }
            if (!capturing) {
                capturing = true;
                playShutterSound();
                System.gc();
                camera.setPreviewCallback(null);
                camera.takePicture(null, null, this);
                startShotTimer();
            }
        }
    }

    /**
     * Schedules a CameraRefreshTask, bound to a CameraFocusHandler for this activity, to run once
     * after focusDelayMs. It replaces the focusTimer reference.
     */
    synchronized void startFocusTimer() {
        focusTimer = new Timer();
        CameraFocusHandler handler = new CameraFocusHandler(this);
        CameraRefreshTask task = new CameraRefreshTask(this, handler);
        focusTimer.schedule(task, focusDelayMs);
    }

    synchronized void cancelFocusTimer() {
        if (focusTimer!=null) {
            focusTimer.cancel();
        }
        focusTimer = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras default to false: landscape, single-shot mode.
        portraitMode = getIntent().getBooleanExtra("Portrait", false);
        batchMode = getIntent().getBooleanExtra("BatchMode", false);
        shutterPlayer = null;

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.cust_camera);

        shootButton = (ImageButton) findViewById(R.id.shoot);
        shootButton.setOnClickListener(this);
        orientationButton = (ImageButton) findViewById(R.id.orientation);
        orientationButton.setOnClickListener(this);
        doneButton = (ImageButton) findViewById(R.id.done_cancel);
        doneButton.setOnClickListener(this);

        portraitView = (ImageView) findViewById(R.id.portrait);
        landscapeView = (ImageView) findViewById(R.id.landscape);

        flashButton = (ImageButton) findViewById(R.id.flash);
        flashRotButton = (ImageButton) findViewById(R.id.flash_rot);
        flashButton.setOnClickListener(this);
        flashRotButton.setOnClickListener(this);

        // 2 finger zoom gesture
        scaleDetector = new ScaleGestureDetector(this, new CameraPinchZoomListener(this));
        // double-tap gesture
        gestureDetector = new GestureDetector(this, new CameraIdleGestureListener(this));
        // Double-tap handling is attached to the same detector that receives the overlay's touch
        // events in the onGesture callbacks.
        gestureDetector.setOnDoubleTapListener(new CameraDoubleTapZoomListener(this));

        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestureOverlay);
        // The overlay draws no gesture strokes. It serves only as a touch source for the two
        // detectors.
        gestures.setGestureVisible(false);
        gestures.addOnGestureListener(this);
        gestures.requestFocus();

        // At this point flashModes is still null, so the flash buttons are hidden. They appear
        // after openCamera fills the list and updateFlashButtons runs again.
        updateOrientationViews();

        // check whether the device has any camera
        boolean hasCamera = false;
        // hasSystemFeature failures count as "no camera". NoSuchMethodError is an Error, not an
        // Exception, so it needs its own catch.
        try {
            hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        }
        catch (Exception e) {
            hasCamera = false;
        }
        catch (NoSuchMethodError e) {
            hasCamera = false;
        }
        boolean hasFrontCamera = false;
        try {
            hasFrontCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        catch (Exception e) {
            hasFrontCamera = false;
        }
        catch (NoSuchMethodError e) {
            hasFrontCamera = false;
        }

        // With neither feature, only a message is shown. No camera is opened and no surface
        // callback is registered, so no preview starts.
        if (!hasCamera && !hasFrontCamera) {
            Toast.makeText(this,getString(R.string.cantcamera),
                    Toast.LENGTH_LONG).show();

        }
        else {
            // openCamera runs before updateFlashButtons so that flashModes and the current flash
            // mode are available.
            openCamera();
            previewSizeSet = false;

            updateFlashButtons();

            previewView = (SurfaceView) findViewById(R.id.preview);
            surfaceHolder = previewView.getHolder();
            // Registering the callback leads to startPreview through surfaceCreated once the
            // surface exists.
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are required for camera preview on older Android versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            drawTopTextImages();

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Hides both flash buttons when the camera lists none of auto, off, on and torch. Otherwise it
     * shows the drawable for the current mode on the button that matches the orientation.
     */
    void updateFlashButtons() {
        // update flash button
        if (flashModes == null
                || (flashModes.indexOf(Camera.Parameters.FLASH_MODE_AUTO) == -1
                    && flashModes.indexOf(Camera.Parameters.FLASH_MODE_OFF) == -1
                    && flashModes.indexOf(Camera.Parameters.FLASH_MODE_ON) == -1
                    && flashModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH) == -1)) {
            findViewById(R.id.flash).setVisibility(View.INVISIBLE);
            findViewById(R.id.flash_rot).setVisibility(View.INVISIBLE);
        }
        else {
            if (camera != null) {
                String currentFlashMode = camera.getParameters().getFlashMode();
                int buttonId = -1;
                int buttonRotId = -1;
                if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    buttonId = R.drawable.flash_auto_btn;
                    buttonRotId = R.drawable.flash_auto_rot_btn;
                }
                else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    buttonId = R.drawable.flash_off_btn;
                    buttonRotId = R.drawable.flash_off_rot_btn;
                }
                else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    buttonId = R.drawable.flash_on_btn;
                    buttonRotId = R.drawable.flash_on_rot_btn;
                }
                if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    buttonId = R.drawable.flash_torch;
                    buttonRotId = R.drawable.flash_torch_rot;
                }
                // A current mode outside those four, such as red-eye, also hides both buttons.
                if (buttonId==-1) {
                    findViewById(R.id.flash).setVisibility(View.INVISIBLE);
                    findViewById(R.id.flash_rot).setVisibility(View.INVISIBLE);
                    return;
                }
                flashButton.setImageResource(buttonId);
                flashRotButton.setImageResource(buttonRotId);
            }
            // Only one of the two buttons is visible at a time. Portrait mode uses the rotated
            // drawable.
            if (portraitMode) {
                findViewById(R.id.flash).setVisibility(View.INVISIBLE);
                findViewById(R.id.flash_rot).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.flash).setVisibility(View.VISIBLE);
                findViewById(R.id.flash_rot).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * In batch mode, once FileOpener reports at least one opened file, the button becomes "done"
     * (rotated in portrait). Otherwise it shows "cancel".
     */
    void updateDoneButton() {
        if (batchMode) {
            int nbops = FileOpener.getOpenCount();
            if (nbops>0) {
                doneButton.setVisibility(View.VISIBLE);
                if (portraitMode) {
                    doneButton.setImageResource(R.drawable.camera_done_rot_btn);
                }
                else {
                    doneButton.setImageResource(R.drawable.camera_done_btn);
                }
            }
            else {
                doneButton.setImageResource(R.drawable.camera_cancel_btn);
            }
        }
        else {
            doneButton.setImageResource(R.drawable.camera_cancel_btn);
        }
    }

    /**
     * Moves to the next listed flash mode among auto, off, on and torch, wrapping past the end.
     * Example: with [off, auto, on, torch, red-eye] and torch current, index 4 (red-eye) is
     * skipped and off is chosen.
     */
    void toggleFlashMode() {
        if (flashModes==null) return;
        if (flashModes.size()==0) return;

        Camera.Parameters params = camera.getParameters();
        String mode = params.getFlashMode();
        int currentIndex = flashModes.indexOf(mode);
        String newMode = null;
        int index = currentIndex;
        // look for next valid mode
        do {
            index++;
            if (index>=flashModes.size()) index = 0;
            if (index==currentIndex) break;
            newMode = (String) flashModes.get(index);
        } while (!newMode.equals(Camera.Parameters.FLASH_MODE_AUTO)
                && !newMode.equals(Camera.Parameters.FLASH_MODE_OFF)
                && !newMode.equals(Camera.Parameters.FLASH_MODE_ON)
                && !newMode.equals(Camera.Parameters.FLASH_MODE_TORCH));
        if (newMode!=null) {
            try {
                params.setFlashMode(newMode);
                camera.setParameters(params);
                // Stores the chosen mode so openCamera applies it the next time the camera opens.
                Preferences.setFlashMode(this, newMode);
            }
            catch (Exception e) {
                // If the camera rejects the mode, it is neither stored nor shown.
                return; // nothing
            }
            updateFlashButtons();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.shoot:
                onShutterPressed();

                break;
            case R.id.orientation:
                // Only the views change here. The new rotation is applied to the JPEG at the next
                // shot.
                portraitMode = !portraitMode;
                updateOrientationViews();
                break;
            case R.id.done_cancel: // done or cancel
                if (portraitMode) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (batchMode) {
                    // A batch ends with RESULT_OK only if FileOpener has opened at least one file.
                    setResult(FileOpener.getOpenCount() > 0 ? RESULT_OK : RESULT_CANCELED,
                            new Intent());
                }
                else {
                    setResult(RESULT_CANCELED, new Intent());
                }
                finish();
                if (batchMode) {
                    // In batch mode FileOpener.checkPending runs after finish, as it does on back
                    // press.
                    FileOpener.checkPending();
                }
                break;
            case R.id.flash:
            case R.id.flash_rot:
                toggleFlashMode();
                break;

        }
    }

    /**
     * Swaps the drawables and the top-of-page hint between portrait and landscape. It also
     * refreshes the flash and done buttons because they have rotated variants.
     */
    void updateOrientationViews() {
        if (portraitMode) {
            orientationButton.setImageResource(R.drawable.switch_bottom);
            landscapeView.setImageResource(R.drawable.landscape_rot);
            portraitView.setImageResource(R.drawable.portrait_rot);

            findViewById(R.id.top_land).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_port).setVisibility(View.VISIBLE);
        }
        else {
            orientationButton.setImageResource(R.drawable.switch_top);
            landscapeView.setImageResource(R.drawable.landscape);
            portraitView.setImageResource(R.drawable.portrait);

            findViewById(R.id.top_land).setVisibility(View.VISIBLE);
            findViewById(R.id.top_port).setVisibility(View.INVISIBLE);
        }
        updateFlashButtons();
        updateDoneButton();
    }

    /**
     * Renders the top-of-page string, one line per newline-separated part, into a bitmap with a
     * 1-pixel black shadow. The landscape hint gets the bitmap as drawn and the portrait hint gets
     * it rotated by 270 degrees.
     */
    void drawTopTextImages() {
        // top text
        Rect rect = new Rect();
        ImageView topLand = (ImageView) this.findViewById(R.id.top_land_text);
        ImageView topPort = (ImageView)this.findViewById(R.id.top_port_text);
        topLand.getWindowVisibleDisplayFrame(rect);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
        paint.setTextSize(16);
        Rect bounds = new Rect();
        int h = 0;
        int w = 0;
        int hl = 0;
        String msg = getString(R.string.topofpage);
        String[] splitMsg = msg.split("\n");
        for (String s : splitMsg) {
            paint.getTextBounds(s, 0, s.length(), bounds);
            hl = bounds.height();
            h += hl*3/2;
            w = Math.max(w, bounds.width());
        }
        // drawText uses the baseline, so the first line sits one line step down and later lines
        // move one step further each.
        int middleY = hl*3/2;
        // The extra row leaves room for the shadow, which is drawn one pixel lower.
        Bitmap bitmap = Bitmap.createBitmap(w, h+1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // black shadow first, then white text on top
        paint.setColor(Color.argb(255, 0, 0, 0));
        for (String s : splitMsg) {
            canvas.drawText(s, 1, middleY+1, paint);
            middleY += hl*3/2;
        }
        paint.setColor(Color.argb(255, 255, 255, 255));
        middleY = hl*3/2;
        for (String s : splitMsg) {
            canvas.drawText(s, 0, middleY, paint);
            middleY += hl*3/2;
        }

        Matrix m = new Matrix();
        m.postRotate(270);
        // The rotated copy covers only the first h rows, so the extra shadow row is left out.
        Bitmap rotBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
        topLand.setImageBitmap(bitmap);
        topPort.setImageBitmap(rotBmp);
    }

    /**
     * On success, unless a shot is already running, it cancels the focus timer, sets the JPEG
     * rotation, shoots and starts the shot timer. On failure it restores the controls so the user
     * can press the shutter again.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        if (success) {
            // proceed only if no shot is already in progress
            if (shotTimer == null) {
                // stop focus timer
                cancelFocusTimer();
                // check if in portrait mode
                if (portraitMode) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation((displayRotation+90)%360);
                    try {
                        camera.setParameters(parameters);
                    }
                    catch (Exception e) {
                    }

                }
                else {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation(displayRotation);
                    try {
                        camera.setParameters(parameters);
                    }
                    catch (Exception e) {
                    }
                }
                if (!capturing) {
                    // When autoFocusEnabled is set, focus goes back to FOCUS_MODE_AUTO before the
                    // shot. onPictureTaken switches it to continuous afterwards.
                    if (autoFocusEnabled) {
                        Camera.Parameters p = camera.getParameters();
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(p);
                    }
                    capturing = true;
                    playShutterSound();
                    System.gc();
                    camera.takePicture(null, null, this);
                    startShotTimer();
                }
            }
        } else {
            cancelFocusTimer();
            setControlsVisible(false);
            updateDoneButton();
        }
    }

    /**
     * On the first start, onCreate has already opened the camera, so nothing happens here. After
     * onPause has released it, the camera is reopened and the preview restarted.
     */
    @Override
    protected void onResume() {
        if (camera==null) {
            openCamera();
            startPreview();
        }
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity; in batch mode FileOpener.checkPending then runs, as it does
        // for the done button.
        super.onBackPressed();
        if (batchMode) {
            FileOpener.checkPending();
        }
    }

    /**
     * This is called only when the activity handles configuration changes itself. Otherwise the
     * activity is recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (camera != null)
        {
            CameraActivity.setCameraDisplayOrientation(this, cameraId, camera);
        }
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        // The double-tap detector gets the first look. Only events it does not consume reach pinch
        // zoom. The start, end and cancel callbacks below feed only the double-tap detector.
        if (!gestureDetector.onTouchEvent(event)) {
            // pass-through to pinch-zoom gesture handling
            scaleDetector.onTouchEvent(event);
        }
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // hardware shutter release button
            case KeyEvent.KEYCODE_CAMERA:
                onShutterPressed();
                return true;

            // volume keys zoom in & out
            case KeyEvent.KEYCODE_VOLUME_UP: {
                Camera.Parameters params = camera.getParameters();
                // Each key press moves zoom one step, clamped to the range 0 to maxZoom. Example:
                // at zoom 10 with maxZoom 10, volume up still gives 10. The keys no longer change
                // the volume because the event is consumed.
                int val = params.getZoom() + 1;
                if (val<0) val=0;
                params.setZoom(val>maxZoom ? maxZoom : val);
                try {
                    camera.setParameters(params);
                }
                catch (Exception e) {
                    // ignore
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                Camera.Parameters params = camera.getParameters();
                int val = params.getZoom() - 1;
                if (val<0) val=0;
                params.setZoom(val>maxZoom ? maxZoom : val);
                try {
                    camera.setParameters(params);
                }
                catch (Exception e) {
                    // ignore
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // A pending focus or shot is dropped with the camera, so the controls come back.
        if (focusTimer!=null || capturing) {
            cancelFocusTimer();
            capturing = false;
            setControlsVisible(false);
            updateDoneButton();
        }
        if (camera!=null) {
            // The preview is stopped only when it is running, but the camera is always released.
            // onResume later reopens it.
            if (previewRunning) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
            camera.release();
            previewRunning = false;
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The shot timer is cancelled first, so its timeout cannot fire after the image has
        // arrived.
        cancelShotTimer();
        capturing = false;

        boolean saved = false;
        // Every shot uses the same "shot" name when asking AppUtils for the cache path.
        String imgPath = AppUtils.getJpgCachePath(this, "shot");
        try {
            FileOutputStream fos = new FileOutputStream(new File(imgPath));
            // A failed write leaves saved false; the path is then not passed on.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            saved = true;
        } catch (Exception e) {
            // saved stays false; a partial file must not be picked up as the shot
            new File(imgPath).delete();
        }

        if (saved) {
            // In single mode, a failed save still finishes the activity but keeps the Activity
            // default of RESULT_CANCELED.
            setResult(Activity.RESULT_OK, new Intent());
        }

        if (!batchMode) {
            // Single mode: we're done
            finish();
        }
        else {
            if (saved) {
                // The path goes to FileOpener only after a complete write.
                FileOpener.openFile(this, imgPath);
            }
            else {
                Toast.makeText(this, getString(R.string.cantcustomcamera),
                        Toast.LENGTH_LONG).show();
            }

            setControlsVisible(false);
            updateDoneButton();

            // re-start preview
            try {
                // Android's Camera stops the preview after a capture, so batch mode reattaches the
                // surface and callback and starts it again for the next shot.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();
                if (autoFocusEnabled) {
                    Camera.Parameters parameters = camera.getParameters();
                    // When autoFocusEnabled is set, continuous focus keeps the preview sharp
                    // between shots.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    @SuppressLint("NewApi") protected void onStop() {
        // Releasing the player in onStop frees it while the screen is hidden; playShutterSound
        // creates a new one when needed.
        if (shutterPlayer!=null) {
            shutterPlayer.release();
        }
        shutterPlayer = null;
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview starts only once the surface exists, because setPreviewDisplay needs a ready
        // holder and the fitting step reads the view's laid-out size.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
