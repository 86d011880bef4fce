/*
 * Starts the camera picked in the settings, either the system capture intent that writes into the
 * cached "shot" JPEG or the app's own camera activity, and turns the returned shot into a new
 * document or an added page. prepare stores the batch and system-camera flags in static fields
 * that handleResult and onCameraResumed read later, so a result is read against whichever camera
 * was started last. In a system-camera batch, handleResult only sets processResume;
 * onCameraResumed then opens the shot and relaunches the capture intent two seconds later, looping
 * until a result other than RESULT_OK comes back.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;

/**
 * Starts the camera chosen in the settings (the system camera, CameraActivity2 or CameraActivity)
 * and turns its shot into a document or page; CameraUtils' members on the new classes.
 */
public class CameraLauncher {
    /**
     * Overwritten by every prepare call, so it describes the camera started last.
     */
    private static boolean batchMode;
    private static boolean systemCamera;
    /**
     * Shots opened so far in a system-camera batch; a cancelled result with a non-zero count opens
     * the pages list.
     */
    private static int numAddedForSystemCamera;
    /**
     * Set only by handleResult for a successful system-camera batch shot and consumed by
     * onCameraResumed.
     */
    private static boolean processResume = false;

    public static boolean isBatchMode() { return batchMode; }

    private static Intent prepare(final Activity activity, final boolean systemCam, final boolean batchMod) {
        Intent cameraIntent = null;

        batchMode = batchMod;
        systemCamera = systemCam;

        numAddedForSystemCamera = 0;

        // Without a camera the returned intent stays null, so the start methods launch nothing.
        if (!CameraUtils.hasCamera(activity)) {
            Toast.makeText(activity, activity.getString(R.string.cantcamera), Toast.LENGTH_LONG).show();
        }
        else {
            File fileTmp;

            // The old shot is deleted so a leftover file is not taken for a new one; any exception
            // here shows the cantsdcard message and returns null.
            try {
                fileTmp = new File(AppUtils.getJpgCachePath(activity, "shot"));
                fileTmp.delete();
            }
            catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.cantsdcard), Toast.LENGTH_LONG).show();
                return cameraIntent;
            }

            if (systemCam) {
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The system camera writes straight into the shot file, where handleResult and
                // onCameraResumed look for it.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTmp));
            }
            else {
                cameraIntent = new Intent(activity, Preferences.getUseCamera2Api(activity)
                        ? CameraActivity2.class : CameraActivity.class);
                cameraIntent.putExtra("Portrait", AppUtils.isPortrait(activity));
                cameraIntent.putExtra("BatchMode", batchMod);
            }
        }

        return cameraIntent;
    }

    // The camera's results come back under DeviceInfo.requestCamera, the code CameraUtils' CAMERA_CODE has.
    static void startCamera(final Activity activity, final boolean systemCamera, final boolean batchMod) {
        Intent cameraIntent = prepare(activity, systemCamera, batchMod);
        if (cameraIntent != null)
            activity.startActivityForResult(cameraIntent, DeviceInfo.requestCamera);
    }

    static void startCameraFromFragment(final Fragment fragment, final boolean systemCamera, final boolean batchMod) {
        Intent cameraIntent = prepare(fragment.getActivity(), systemCamera, batchMod);
        if (cameraIntent != null)
            fragment.startActivityForResult(cameraIntent, DeviceInfo.requestCamera);
    }

    private static void openPagesList(final Activity activity) {
        Intent intent = new Intent(activity, PagesListActivity.class);
        // Outside batch spy mode the list is told not to ask about processing the pages.
        if (!Preferences.getBatchSpyMode(activity))
            intent.putExtra(PagesListFragment.extraDontAskProcess, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    static boolean handleResult(final Activity activity, int requestCode, int resultCode, final Intent data, boolean newDoc, String folder) {
        boolean rval = false;

        // Cleared on every result, so onCameraResumed only restarts the camera after the result
        // that set it.
        processResume = false;

        if (requestCode == DeviceInfo.requestCamera) {
            rval = true;
            if (batchMode) {
                // With the system camera each shot comes back as its own result, so the image is
                // picked up in onCameraResumed and the camera is reopened from there.
                if (systemCamera && (resultCode == Activity.RESULT_OK)) {
                    processResume = true;
                }
                else if (systemCamera && (resultCode != Activity.RESULT_OK) && (numAddedForSystemCamera > 0)) {
                    if (AppSession.getInstance().countPages() > 0)
                        openPagesList(activity);
                }
                else {
                    // The app's own camera in batch mode opens the list only when pages exist and
                    // FileOpener has opened at least one file.
                    if (AppSession.getInstance().countPages() > 0 && FileOpener.getOpenCount() > 0)
                        openPagesList(activity);
                }
            }
            else {   /*  non-batch case  */
                // Success is judged by the shot file existing; if it is missing, ERROR_FILE is
                // set. showError runs in both cases, so an error left by startNewDocument or
                // addPageFromFile is reported too.
                String imageFileTmp = AppUtils.getJpgCachePath(activity, "shot");

                if (new File(imageFileTmp).exists()) {
                    if (newDoc)
                        AppSession.startNewDocument(activity, imageFileTmp, true, folder);
                    else
                        AppSession.getInstance().addPageFromFile(imageFileTmp, true);
                }
                else
                    DeviceInfo.lastError = ErrorCode.ERROR_FILE;
                DeviceInfo.showError(activity);
            }
        }

        // True for any result under the camera request code, whatever its result code, so the
        // caller knows it was handled.
        return rval;
    }

    public static void onCameraResumed(final Activity activity) {
        if (processResume) {
            processResume = false;

            File fileTmp = new File(AppUtils.getJpgCachePath(activity, "shot"));

            if (fileTmp.exists()) {
                FileOpener.openFile(activity, fileTmp.getPath());
                numAddedForSystemCamera++;
            }

            // Deleted whether or not it was opened, so the next round's existence check sees only
            // a new shot.
            fileTmp.delete();

            final Uri outputFileUri = Uri.fromFile(fileTmp);

            // Created with no looper argument, the Handler is bound to the calling thread's
            // looper, so the capture intent is started there once the background thread's 2000 ms
            // sleep ends.
            final Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    activity.startActivityForResult(intent, DeviceInfo.requestCamera);
                }
            };

            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    h.sendEmptyMessage(0);
                }
            }.start();
        }
    }
}
