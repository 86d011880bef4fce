/*
 * Runs a Camera2 capture screen. onResume starts a camera-callback thread and an image-saving
 * thread, builds the camera wrapper, binds the views, picks a lens facing and opens that camera.
 * onPause marks the state CLOSING, closes the camera and then stops the threads. Once the device
 * and the texture are ready, createPreviewSession builds a preview request and a still request
 * that share every option set through applyRequestOption, and startPreview makes the preview
 * repeat. The shoot button moves captureState to WAIT_AF or WAIT_AE with a one-shot trigger, or
 * captures at once, and the JPEG reaches the ImageReader listener on the save thread. cameraLock,
 * a one-permit semaphore, keeps opening and closing the camera from overlapping.
 */
package com.zenvetec.jetscan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity2 extends Activity implements GestureOverlayView.OnGestureListener, View.OnClickListener {
    /**
     * Flash mode codes. cycleFlashMode steps through them by incrementing, and the current one is
     * stored through Preferences, so the values must stay contiguous from 0 to 3 in this order.
     */
    private final int flashOffMode = 0;
    private final int flashOnMode = 1;
    private final int flashAutoMode = 2;
    private final int flashTorchMode = 3;

    /**
     * Overwritten from Preferences in onCreate, so this default only holds until then.
     */
    private int flashMode = flashAutoMode;
    /**
     * Set in openCamera from the camera's AE modes. When false, cycleFlashMode wraps after
     * flashAutoMode and torch is never reached.
     */
    private boolean autoFlashSupported = true;
    /**
     * Active pixel array of the opened sensor. It is the reference for aspect filtering and the
     * full-frame crop in updateZoom.
     */
    Rect sensorArraySize;
    int cameraFacing;
    private List<Integer> cameraFacings;
    private String cameraId;
    CameraWrapper cameraWrapper;
    CameraCharacteristics cameraCharacteristics;

    /**
     * JPEG output sizes of the open camera, filtered to the sensor aspect and sorted by
     * SizeComparator. selectedSizeIndex indexes this list, and the size menu lists it in the same
     * order.
     */
    List previewSizes;
    private Size previewSize;
    AutoFitTextureView textureView;
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest.Builder stillRequestBuilder;
    private ImageReader imageReader;
    boolean batchMode;
    int captureFormat;


    private OrientationEventListener orientationListener;

    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private Handler saveHandler;
    private HandlerThread saveThread;
    /**
     * Divisor applied to the sensor array in updateZoom, where 1 means no crop. maxZoom holds the
     * camera's digital zoom limit read in openCamera.
     */
    float zoomFactor = 1f;
    float maxZoom = 1f;
    /**
     * Device rotation in degrees, combined with the sensor orientation in getJpegOrientation.
     */
    int rotationOffset = 0;
    BlockingQueue imageQueue;
    /**
     * One permit, taken while opening in openCamera and while closing in closeCamera, so the two
     * never run at the same time.
     */
    Semaphore cameraLock = new Semaphore(1);
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private View focusProgressView;
    FocusView focusView = null;
    /**
     * Both flags are reset to false just before the matching AF or AE trigger is sent.
     */
    boolean focusLocked = false;
    boolean aeLocked = false;
    private ImageButton shootButton;
    private ImageButton orientationButton;
    private ImageButton doneButton;
    private ImageView portraitIcon;
    private ImageView landscapeIcon;
    boolean captureQueued = false;
    private View progressView;
    /**
     * Loaded from Preferences in onCreate. openCamera uses it to pick the ImageReader size from
     * the sorted list.
     */
    int selectedSizeIndex = 0;
    private MediaPlayer shutterPlayer = null;
    private int screenOrientation;

    CameraManager cameraManager = null;

    CameraImageSaver deviceStateCallback = new CameraImageSaver(this);
    /**
     * Written through the synchronized setState and read without the lock by getState.
     */
    CameraState captureState = CameraState.IDLE;
    private CameraCaptureSession.CaptureCallback captureCallback = new Camera2CaptureCallback(this);

    private ImageReader.OnImageAvailableListener imageAvailableListener = new CameraImageAvailableListener(this);

    /**
     * Finds the camera id facing the requested way, reads its limits (active array, flash AE
     * support, max zoom), chooses the still and preview sizes, creates the JPEG ImageReader and
     * asks the CameraManager to open the device on the background thread.
     */
    synchronized void openCamera(int cameraFacing) {
        try {
            // On timeout the error dialog is queued but opening still goes on. The permit is
            // released by the device callback, or here on the error paths.
            if (!cameraLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                showError("Time out waiting to lock camera opening.", true);
            }
            cameraManager = cameraWrapper.getCameraManager();
            cameraId = null;
            for (String id : cameraWrapper.getCameraManager().getCameraIdList()) {
                CameraCharacteristics chars = cameraWrapper.getCameraManager().getCameraCharacteristics(id);
                // Ids are scanned in the order the manager returns them, and the first match wins.
                int facing = chars.get(CameraCharacteristics.LENS_FACING);
                if (facing == cameraFacing) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                cameraLock.release();
                showError("No camera exist with given facing: " + cameraFacing, true);
                return;
            }
            cameraCharacteristics = cameraWrapper.getCameraManager().getCameraCharacteristics(cameraId);
            sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            int[] aeModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            // Auto flash counts as supported only when the always-flash AE mode is listed. This
            // flag decides whether cycleFlashMode offers torch.
            autoFlashSupported = false;
            for (int i : aeModes) if (i == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH) autoFlashSupported = true;
            maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Arrays.asList gives a fixed-size list. filterSizesByAspect may replace it with a new
            // ArrayList, and sorting works on either.
            previewSizes = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
            filterSizesByAspect();

            Collections.sort(previewSizes, new SizeComparator());
            // The stored index must be smaller than the filtered list's size, or get throws.
            Size size = (Size) previewSizes.get(selectedSizeIndex);

            // pick the preview size whose pixel count is closest to this target
            final int TARGET_PIXELS = 2560*810;
            // Starts from the first preview size and switches only to a strictly closer candidate,
            // so on a tie the earlier size stays. Example: the target is 2560*810 = 2,073,600
            // pixels, so 1920x1080 (2,073,600) beats 1280x720 (921,600).
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
            for (Size candidate : map.getOutputSizes(SurfaceTexture.class)) {
                if (Math.abs(previewSize.getWidth()*previewSize.getHeight() - TARGET_PIXELS) > Math.abs(candidate.getWidth()*candidate.getHeight() - TARGET_PIXELS)) {
                    previewSize = candidate;
                }
            }

            // The reader holds at most one image at a time, so each image must be closed before
            // the next can be acquired.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
            // Image callbacks run on the save thread, apart from the camera callbacks on the
            // background thread.
            imageReader.setOnImageAvailableListener(imageAvailableListener, saveHandler);
            captureFormat = ImageFormat.JPEG;

            // Camera output sizes are given in the sensor's landscape orientation, so in portrait
            // the width and height are swapped for the view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }

            // Opening is asynchronous. The device arrives later in CameraDeviceStateCallback on
            // the background handler.
            cameraManager.openCamera(this.cameraId, new CameraDeviceStateCallback(this), this.backgroundHandler);
        } catch (CameraAccessException e) {
            cameraLock.release();
            showError("Cannot open the camera.", true);
        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock is rethrown unchecked rather than retried.
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Maps the preview buffer onto the view for the current display rotation. For ROTATION_90 or
     * ROTATION_270 (values 1 and 3), it fits the view onto the centred buffer, scales to fill and
     * rotates by 90*(rotation-2): -90 for 1 and +90 for 3. Otherwise it rotates by rotation*90: 0
     * for ROTATION_0 and 180 for ROTATION_180.
     */
    void configureTransform(int viewWidth, int viewHeight) {
        if (null != this.textureView && null != this.previewSize) {
            int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0F, 0.0F, (float) viewWidth, (float) viewHeight);
            // The dimensions are swapped so that the setRectToRect mapping below compares the view
            // against the buffer turned by 90 degrees.
            RectF bufferRect = new RectF(0.0F, 0.0F, (float) this.previewSize.getHeight(), (float) this.previewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (1 != rotation && 3 != rotation) {
                matrix.postRotate((float) (rotation * 90), centerX, centerY);
            } else {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // The larger ratio is chosen so the preview covers the view. Example: a 2400x1080
                // view over a 1920x1080 preview gives max(1080/1080, 2400/1920) = 1.25.
                float scale = Math.max((float) viewHeight / (float) this.previewSize.getHeight(), (float) viewWidth / (float) this.previewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate((float) (90 * (rotation - 2)), centerX, centerY);
            }

            this.textureView.setTransform(matrix);
            SurfaceTexture texture = this.textureView.getSurfaceTexture();
            // The surface texture is used directly, so this needs the texture to be available.
            texture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
        }
    }

    /**
     * Forwards the AF state of a capture result to the focus indicator on the UI thread. It is
     * skipped while focusView is unbound or when the result carries no AF state.
     */
    void handleAfState(CaptureResult result) {
        if (focusView != null && result.get(CaptureResult.CONTROL_AF_STATE) != null) {
            int afState = result.get(CaptureResult.CONTROL_AF_STATE);
            runOnUiThread(new CameraFocusUiRunnable(this, afState));
        }
    }

    /**
     * Synchronized on the activity, the same monitor that openCamera, closeCamera,
     * createPreviewSession and startPreview hold.
     */
    synchronized void setState(CameraState state) {
        captureState = state;
    }

    /**
     * Writes one option into both the preview and still builders so they stay in step. Both
     * builders must exist, which createPreviewSession ensures before its first call.
     */
    private void applyRequestOption(Object key, Object value) {
        // the preview never fires the flash; only the still capture gets "flash on"
        if ((key == CaptureRequest.FLASH_MODE) && (((int) value) == flashOnMode)) {
            previewRequestBuilder.set((CaptureRequest.Key) key, flashOffMode);
        } else {
            previewRequestBuilder.set((CaptureRequest.Key) key, value);
        }
        stillRequestBuilder.set((CaptureRequest.Key) key, value);
    }

    /**
     * Builds the dialog on the caller's thread but shows it through runOnUiThread, so camera
     * callbacks can call it. closeActivity is passed on to the OK listener.
     */
    void showError(String message, boolean closeActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Error")
                .setPositiveButton(android.R.string.ok,
                        new CameraFinishDialogListener(this, closeActivity))
                .setCancelable(false);
        runOnUiThread(new CameraDialogRunnable(this, builder));
    }

    /**
     * Creates the listener once, lazily, and afterwards only toggles it. onResume enables it and
     * onPause disables it.
     */
    private void enableOrientationListener(boolean enable) {
        if (this.orientationListener == null) {
            this.orientationListener = new CameraOrientationListener(this, this);
        }

        if (enable) {
            this.orientationListener.enable();
        } else {
            this.orientationListener.disable();
        }
    }

    /**
     * true means a capture is running: the focus progress and progress views show, while the
     * shoot, orientation, done and both orientation icons hide. false restores the idle layout.
     * The views must already be bound by bindViews.
     */
    final void setCaptureViewsVisible(boolean visible) {
        this.focusProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.shootButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.orientationButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.portraitIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.landscapeIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.doneButton.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
        this.progressView.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false below API 21, where camera2 is absent, and true otherwise.
     */
    public static boolean supportsCamera2() {
        if (Build.VERSION.SDK_INT < 21)
            return false;
        Build.MANUFACTURER.toUpperCase();
        return true;
    }

    final CameraState getState() {
        return this.captureState;
    }

    /**
     * Closes the session, the device and the reader in that order while holding cameraLock,
     * nulling each one so a repeat call skips it. acquire waits without a timeout, so an open in
     * progress must give back its permit first. If interrupted, nothing is closed.
     */
    final synchronized void closeCamera() {
        try {
            cameraLock.acquire();
            if (this.captureSession != null) {
                this.captureSession.close();
                this.captureSession = null;
            }
            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
            if (this.imageReader != null) {
                this.imageReader.close();
                this.imageReader = null;
            }
            this.cameraManager = null;
        } catch (InterruptedException e) {
            return;
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Keeps the sizes whose width:height equals the sensor's, compared by cross-multiplying to
     * avoid rounding. Example: with a 4000x3000 array, 1600x1200 passes (1600*3000 == 1200*4000)
     * and 1920x1080 does not. If none match, the full list is kept, so a non-empty list never
     * becomes empty.
     */
    private void filterSizesByAspect() {
        List<Size> sizesMatchingAspectRatio = new ArrayList();
        int i = 0;

        for (int j = previewSizes.size(); i < j; ++i) {
            Size tmpSize = (Size) previewSizes.get(i);
            if (tmpSize.getWidth() * sensorArraySize.height() == tmpSize.getHeight() * sensorArraySize.width()) { // if size matches the sensor's aspect ratio
                sizesMatchingAspectRatio.add(tmpSize);
            }
        }
        if (sizesMatchingAspectRatio.size() > 0) {
            previewSizes = sizesMatchingAspectRatio;
        }
    }

    /**
     * Does nothing unless the wrapper, device, manager, preview size and texture are all ready, so
     * an early call is simply ignored.
     */
    final synchronized void createPreviewSession() {
        if ((this.cameraWrapper != null)
                && (this.cameraDevice != null)
                && (this.cameraManager != null)
                && (this.previewSize != null)
                && this.textureView.isAvailable()) {
            try {
                SurfaceTexture surfaceTexture = this.textureView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
                Surface previewSurface = new Surface(surfaceTexture);
                this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                this.previewRequestBuilder.addTarget(previewSurface);
                // The still request gets no target here. captureStillPicture adds the ImageReader
                // surface only for the duration of each capture.
                this.stillRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                // Flash and AF options go through applyRequestOption, so both builders must exist
                // before these calls.
                this.applyFlashMode();
                this.applyRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

                // A capture can only target surfaces configured in its session, so both the
                // preview surface and the reader surface are declared here.
                List<Surface> targetSurfaces = new ArrayList();
                targetSurfaces.add(previewSurface);
                targetSurfaces.add(this.imageReader.getSurface());
                this.cameraDevice.createCaptureSession(targetSurfaces, new CameraSessionStateCallback(this), this.backgroundHandler);
            } catch (CameraAccessException ex) {
                this.showError("Fail to create camera capture session.", true);
            }
        }
    }

    /**
     * Resubmits the repeating preview request, picking up any option changed in
     * previewRequestBuilder since the last submit, then sets PREVIEW. Without a session it does
     * nothing.
     */
    final synchronized void startPreview() {
        if (null != this.captureSession) {
            try {
                this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(),
                        this.captureCallback, this.backgroundHandler);
                this.setState(CameraState.PREVIEW);
            } catch (CameraAccessException ex) {
                this.showError("Fail to start preview.", true);
            }
        }
    }

    /**
     * Collects the distinct lens facings and prefers the back camera. If no lens faces back, it
     * takes the last entry in the set's iteration order.
     */
    private void detectCameraFacings() {
        try {
            Set<Integer> available = new HashSet();
            for (String id : cameraWrapper.getCameraManager().getCameraIdList()) {
                CameraCharacteristics chars = cameraWrapper.getCameraManager().getCameraCharacteristics(id);
                available.add(chars.get(CameraCharacteristics.LENS_FACING));
            }
            cameraFacings = new ArrayList<Integer>(available);
            cameraFacing = (int) cameraFacings.get(cameraFacings.size() - 1);
            for (int cf : cameraFacings)
                if (cf == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
                    break;
                }
        } catch (CameraAccessException e) {
            showError("Cannot access the camera.", true);
        }
    }

    /**
     * Two looper threads: camera callbacks run on one and image saving on the other, so saving
     * does not hold up capture callbacks.
     */
    private void startBackgroundThreads() {
        this.backgroundThread = new HandlerThread("Background Thread");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        this.saveThread = new HandlerThread("Saving Thread");
        this.saveThread.start();
        this.saveHandler = new Handler(this.saveThread.getLooper());
    }

    /**
     * quitSafely lets already queued messages run, then join waits for the thread to end. The
     * fields are nulled only when the join completes.
     */
    private void stopBackgroundThreads() {
        if (this.backgroundThread != null) {
            this.backgroundThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (this.saveThread != null) {
            this.saveThread.quitSafely();

            try {
                this.saveThread.join();
                this.saveThread = null;
                this.saveHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends all five buttons' clicks to onClick and caches the capture views. The focus view is
     * hidden almost at once with a 1 ms fade to transparent.
     */
    private void bindViews() {
        findViewById(R.id.shoot).setOnClickListener(this);
        findViewById(R.id.orientation).setOnClickListener(this);
        findViewById(R.id.flash).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.done_cancel).setOnClickListener(this);
        this.focusProgressView = findViewById(R.id.focus_progress);
        this.focusView = (FocusView) findViewById(R.id.focus_view);
        this.focusView.animate().alpha(0.0F).withLayer().setDuration(1L).start();
        this.shootButton = (ImageButton) findViewById(R.id.shoot);
        this.orientationButton = (ImageButton) findViewById(R.id.orientation);
        this.doneButton = (ImageButton) findViewById(R.id.done_cancel);
        this.portraitIcon = (ImageView) findViewById(R.id.portrait);
        this.landscapeIcon = (ImageView) findViewById(R.id.landscape);
        this.progressView = findViewById(R.id.progress);
        this.textureView = (AutoFitTextureView) findViewById(R.id.texture);
        this.textureView.setSurfaceTextureListener(new CameraTextureListener(CameraActivity2.this));
    }

    /**
     * Adds the device rotation to the sensor orientation, negating it for a front lens, and wraps
     * the sum into 0..359. Example: sensor 90 and rotationOffset 270 on a back lens give
     * (90+270+360)%360 = 0, and on a front lens give (90-270+360)%360 = 180.
     */
    private int getJpegOrientation() {
        int deviceOrientation = this.rotationOffset;

        int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing == CameraCharacteristics.LENS_FACING_FRONT)
            deviceOrientation = -deviceOrientation;

        int orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return (orientation + deviceOrientation + 360) % 360;
    }

    /**
     * Sends a single capture with the AE precapture trigger at 1 (start), handled by
     * AeLockCallback. The trigger is then set back to 0 (idle) so later requests built from the
     * builder do not trigger again.
     */
    final void runPrecaptureSequence() {
        try {
            this.setState(CameraState.WAIT_AE);
            aeLocked = false;
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 1);
            this.captureSession.capture(this.previewRequestBuilder.build(), new AeLockCallback(this), this.backgroundHandler);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
        } catch (CameraAccessException ex) {
            this.showError("Fail to trigger AE", true);
        }
    }

    final void showCapturing() {
        this.runOnUiThread(new CameraResultFinisher(this));
    }

    /**
     * Skipped once onPause has set CLOSING. The reader surface is attached only around the capture
     * call, so the still builder holds no target between shots. The state becomes TAKE_PICTURE
     * only after the capture has been submitted.
     */
    final void captureStillPicture() {
        if (this.getState() != CameraState.CLOSING) {
            this.runOnUiThread(new CameraRestartRunnable(this));
            try {
                this.stillRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation());
                if (captureFormat == ImageFormat.JPEG)
                    this.stillRequestBuilder.addTarget(this.imageReader.getSurface());
                this.captureSession.capture(this.stillRequestBuilder.build(), new JpegCaptureCallback(this), this.backgroundHandler);
                if (captureFormat == ImageFormat.JPEG)
                    this.stillRequestBuilder.removeTarget(this.imageReader.getSurface());
                this.setState(CameraState.TAKE_PICTURE);
            } catch (CameraAccessException ex) {
                this.showError("Fail to start preview.", true);
            }
        }
    }

    /**
     * Same one-shot pattern as the AE precapture: trigger 1 (start) in a single capture handled by
     * AfLockCallback, then back to 0 (idle).
     */
    private void triggerAf() {
        try {
            setState(CameraState.WAIT_AF);
            focusLocked = false;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
            captureSession.capture(previewRequestBuilder.build(), new AfLockCallback(this), this.backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
        } catch (CameraAccessException ex) {
            showError("Fail to trigger AF", true);
        }
    }

    /**
     * In AUTO or MACRO mode it only returns the state to PREVIEW. In other AF modes it sends a
     * one-shot trigger 2 (cancel) whose result goes to PreviewRestoreCallback, and a failure here
     * keeps the activity open.
     */
    final void cancelAf() {
        if (previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_AUTO
                || previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_MACRO) {
            setState(CameraState.PREVIEW);
        } else {
            try {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
                captureSession.capture(previewRequestBuilder.build(), new PreviewRestoreCallback(this), this.backgroundHandler);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
            } catch (CameraAccessException ex) {
                showError("Fail to cancel AF", false);
            }
        }
    }

    /**
     * Advances off, on, auto, then torch when auto flash is supported, and wraps to off. Example:
     * from auto (2) with support it goes to torch (3), and without support to off (0). The new
     * mode is saved, shown, applied to both builders and pushed to the repeating preview, so the
     * builders must already exist.
     */
    private void cycleFlashMode() {
        flashMode++;
        if (autoFlashSupported) {
            if (flashMode > flashTorchMode)
                flashMode = flashOffMode;
        } else {
            if (flashMode > flashAutoMode)
                flashMode = flashOffMode;
        }
        Preferences.setCamera2FlashMode(this, flashMode);
        updateFlashIcon();
        applyFlashMode();
        startPreview();
    }

    /**
     * Off and torch set plain AE plus an explicit flash mode. On and auto change only the AE mode,
     * under which the camera drives the flash itself.
     */
    private void applyFlashMode() {
        switch (flashMode) {
            case flashOffMode:
                applyRequestOption(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                applyRequestOption(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
            case flashOnMode:
                applyRequestOption(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                break;
            case flashAutoMode:
                applyRequestOption(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                break;
            case flashTorchMode:
                applyRequestOption(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                applyRequestOption(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                break;
        }
    }

    /**
     * Either portrait variant switches to landscape. Either landscape variant, or any other value,
     * switches to portrait.
     */
    private void toggleOrientation() {
        int orientation;
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        screenOrientation = orientation;
        setRequestedOrientation(screenOrientation);
        updateFlashIcon();
    }

    /**
     * For a flashMode outside 0..3, resId stays 0 and the button is left without an image.
     */
    private void updateFlashIcon() {
        int resId = 0;

        switch (flashMode) {
            case flashOffMode:
                resId = R.drawable.flash_off_btn;
                break;
            case flashOnMode:
                resId = R.drawable.flash_on_btn;
                break;
            case flashAutoMode:
                resId = R.drawable.flash_auto_btn;
                break;
            case flashTorchMode:
                resId = R.drawable.flash_torch;
                break;

        }
        ((ImageButton) this.findViewById(R.id.flash)).setImageResource(resId);
    }

    /**
     * Plays only when the notification stream volume is above 0. The player is created once and
     * kept until onPause releases it. If creation returns null, nothing plays and the next call
     * tries again.
     */
    final void playShutterSound() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            if (shutterPlayer == null)
                shutterPlayer = MediaPlayer.create(CameraActivity2.this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (shutterPlayer != null)
                shutterPlayer.start();
        }
    }

    /**
     * Crops a centred rectangle covering 1/zoomFactor of the active array. Example: a 4000x3000
     * array at zoom 2 gives w=2000, h=1500, x=1000, y=750, so Rect(1000,750,3000,2250). The crop
     * goes to both builders and applies to requests built afterwards.
     */
    final void updateZoom() {
        Rect crop = null;
        if (this.zoomFactor == 1.0f) {
            crop = new Rect(sensorArraySize);
        } else {
            int w = (int) (sensorArraySize.width() / this.zoomFactor);
            int h = (int) (sensorArraySize.height() / this.zoomFactor);
            int x = (sensorArraySize.width() - w) / 2;
            int y = (sensorArraySize.height() - h) / 2;
            crop = new Rect(x, y, x + w, y + h);
        }
        this.applyRequestOption(CaptureRequest.SCALER_CROP_REGION, crop);
    }

    /**
     * Lists previewSizes as WIDTHxHEIGHT items whose id and order equal the list index, so an item
     * id maps straight back to a size index. Only the current selection is shown checked.
     */
    private void showSizeMenu() {
        PopupMenu popupMenu = new PopupMenu(CameraActivity2.this, this.findViewById(R.id.settings));
        Menu menu = popupMenu.getMenu();
        int i = 0;
        int j = previewSizes.size();
        while (i < j) {
            Size tmpSize = (Size) previewSizes.get(i);
            MenuItem item = menu.add(0, i, i, Integer.toString(tmpSize.getWidth()) + "x" + Integer.toString(tmpSize.getHeight()));
            if (i == selectedSizeIndex) {
                item.setCheckable(true);
                item.setChecked(true);
            }
            ++i;
        }
        popupMenu.setOnMenuItemClickListener(new CameraMenuItemListener(this));
        popupMenu.show();
    }

    /**
     * In batch mode with at least one opened file, the button is made visible and shows done. In
     * every other case it shows cancel.
     */
    void updateDoneButton() {
        ImageButton done_cancel = (ImageButton) findViewById(R.id.done_cancel);
        if (batchMode) {
            if (FileOpener.getOpenCount() > 0) {
                done_cancel.setVisibility(View.VISIBLE);
                done_cancel.setImageResource(R.drawable.camera_done_btn);
            } else {
                done_cancel.setImageResource(R.drawable.camera_cancel_btn);
            }
        } else {
            done_cancel.setImageResource(R.drawable.camera_cancel_btn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orientation:
                toggleOrientation();
                break;
            case R.id.done_cancel:
                if (batchMode) {
                    setResult(FileOpener.getOpenCount() > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                } else {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                }
                // finish only schedules the close, so the pending check below still runs during
                // this click.
                finish();
                if (batchMode)
                    FileOpener.checkPending();
                break;
            case R.id.shoot:
                if (getState() == CameraState.PREVIEW) {
                    setCaptureViewsVisible(true);
                    if (previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) != CameraMetadata.CONTROL_AF_MODE_OFF
                            && previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) != CameraMetadata.CONTROL_AF_MODE_EDOF) {
                        triggerAf();
                    } else if (previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) != CameraMetadata.CONTROL_AF_MODE_OFF
                            && cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        runPrecaptureSequence();
                    } else {
                        captureStillPicture();
                    }
                }
                break;
            case R.id.flash:
                cycleFlashMode();
                break;
            case R.id.settings:
                showSizeMenu();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchMode = getIntent().getBooleanExtra("BatchMode", false);

        selectedSizeIndex = Preferences.getCamera2Resolution(this);
        flashMode = Preferences.getCamera2FlashMode(this);

        screenOrientation = AppUtils.lockOrientation(this);

        setContentView(R.layout.cust_fragment_camera2);

        this.scaleDetector = new ScaleGestureDetector(this, new CameraZoomListener(this));
        gestureDetector = new GestureDetector(this, new CameraCaptureGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new CameraZoomToggleListener(this));
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestureOverlay);
        gestures.setGestureVisible(false);
        gestures.addOnGestureListener(this);
        gestures.requestFocus();

        updateDoneButton();
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        // The scale detector sees only the events that the gesture detector did not consume.
        if (!gestureDetector.onTouchEvent(event)) {
            this.scaleDetector.onTouchEvent(event);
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
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        // CLOSING is set first so captureStillPicture stops issuing captures while teardown runs.
        setState(CameraState.CLOSING);

        enableOrientationListener(false);
        // The camera is closed before the threads stop, so callbacks still pending on those
        // handlers are delivered.
        closeCamera();
        stopBackgroundThreads();

        // onResume builds a new wrapper, so this one is dropped.
        cameraWrapper = null;

        if (shutterPlayer != null) shutterPlayer.release();
        shutterPlayer = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setState(CameraState.IDLE);

        startBackgroundThreads();

        this.cameraWrapper = new CameraWrapper();
        try {
            this.cameraWrapper.init(this);
        } catch (Exception e) {
            this.showError("Fail to initialize SCamera.", true);
            return;
        }
        imageQueue = new LinkedBlockingQueue<>();

        enableOrientationListener(true);
        bindViews();
        detectCameraFacings();
        openCamera(cameraFacing);
        updateFlashIcon();
    }
}
