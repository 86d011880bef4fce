/*
 * Starts either the system camera or the in-app CameraActivity and handles the result. prepare
 * stores the batch and system-camera flags in statics and deletes the temporary "shot" file. The
 * result handling therefore depends on the order camera → ProcessResult → onResume. In batch mode
 * with the system camera, each successful shot is handed to onResume. onResume adds the image and
 * relaunches the camera after two seconds. A cancel after at least one added shot opens the pages
 * list.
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

public class CameraUtils {
    private static boolean batchMode;
    private static boolean systemCamera;
    private static int numAddedForSystemCamera;
    private static String resumeFolder;
    private static boolean processResume = false;

    public static boolean batchMode() { return batchMode; }

    /**
     * The "any" camera feature is checked first, with front and back as fallbacks; a failed lookup
     * counts as "absent".
     */
    static  boolean hasCamera(final Activity activity) {
	try {
	    if (activity.getPackageManager().hasSystemFeature("android.hardware.camera.any"))
		return true;
	} catch (Exception|NoSuchMethodError e) {            }

	boolean has_front = false;
	try {
	    if (activity.getPackageManager().hasSystemFeature("android.hardware.camera.front"))
		has_front = true;
	} catch (Exception|NoSuchMethodError e) {            }

	boolean has_back = false;
	try {
	    if (activity.getPackageManager().hasSystemFeature("android.hardware.camera"))
		has_back = true;
	} catch (Exception|NoSuchMethodError e) {            }

	if (!has_front && !has_back)
	    return false;

	return true;
    }

    private static Intent prepare(final Activity activity, final boolean systemCam, final boolean batchMod) {
	Intent cameraIntent = null;

	batchMode = batchMod;
	systemCamera = systemCam;

	// Resets the per-session count that ProcessResult uses to tell "cancelled after shots" from
	// "cancelled at once".
	numAddedForSystemCamera = 0;

	// With no camera, a toast is shown and null is returned, so neither camera() overload starts
	// an activity.
	if (!hasCamera(activity)) {
	    String message = activity.getString(R.string.cantcamera);
	    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	else {
	    String imageFileTmp;
	    File fileTmp = null;

	    try {
		imageFileTmp = Utils.tmpImageFile(activity, "shot"); 
		fileTmp = new File(imageFileTmp);
		// Removing any stale file lets a later exists() check mean that this capture produced a
		// new image.
		fileTmp.delete();
	    }
	    catch (Exception e)
		{
		    String message = activity.getString(R.string.cantsdcard);
		    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		    return  cameraIntent;
		}

	    // The system camera writes to the temp file through EXTRA_OUTPUT, while CameraActivity
	    // gets the orientation and batch flag as extras.
	    if (systemCam) {
		Uri outputFileUri = Uri.fromFile(fileTmp);
		cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	    }
	    else {
		 cameraIntent = new Intent (activity, CameraActivity.class);
		 cameraIntent.putExtra("Portrait", Utils.isPortrait(activity));
		 cameraIntent.putExtra("BatchMode", batchMod);
	     }
	}

	return cameraIntent;
    }

    static void camera(final Activity activity, final boolean systemCamera, final boolean batchMod) {
	Intent cameraIntent = CameraUtils.prepare(activity, systemCamera, batchMod);
	if (cameraIntent != null)
	    activity.startActivityForResult(cameraIntent, Globals.CAMERA_CODE);
    }

    static void camera(final Fragment fragment, final boolean systemCamera, final boolean batchMod) {
	Intent cameraIntent = CameraUtils.prepare(fragment.getActivity(), systemCamera, batchMod);
	if (cameraIntent != null)
	    fragment.startActivityForResult(cameraIntent, Globals.CAMERA_CODE);
    }

    static boolean ProcessResult(final Activity activity, int requestCode, int resultCode, final Intent data, boolean newDoc, String folder) {
	boolean rval = false;

	// Cleared on every result so that onResume acts only on the most recent successful
	// system-camera shot.
	processResume = false;

	if (requestCode == Globals.CAMERA_CODE)
	    {
		// Returning true tells the caller that the camera request code was consumed here.
		rval = true;
		if (batchMode) {
		    if (systemCamera && (resultCode == Activity.RESULT_OK)) {
			/* the system camera is started again from onResume */
			processResume = true;
			resumeFolder = folder;
		    }
		    else if (systemCamera && (resultCode != Activity.RESULT_OK) && (numAddedForSystemCamera > 0)) {
			if (Document.getDoc().numPages() > 0) {
			    Intent intent = new Intent(activity, PagesListActivity.class);
			    if (Prefs.getBatchSpyMode(activity) == false)
				intent.putExtra(PagesListFragment.extraDontAskProcess,  true);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    activity.startActivity(intent);
			}
		    }
		    else {
			// Reached for the in-app camera with any result, or for a system-camera cancel with no
			// shots added; the list opens only if the batch recorded a shot.
			if (Document.getDoc().numPages() > 0) {
			    if (Batch.getShotNumber() > 0) {
				Intent intent = new Intent(activity, PagesListActivity.class);
				if (Prefs.getBatchSpyMode(activity) == false) 
				    intent.putExtra(PagesListFragment.extraDontAskProcess,  true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			    }
			}
		    }
		}
		else {   /*  non-batch case  */
		    String imageFileTmp;
		    File fileTmp;

		    imageFileTmp = Utils.tmpImageFile(activity, "shot"); 
		    fileTmp = new File(imageFileTmp);

		    // Without batch mode, the single shot becomes the first page of a new document or is
		    // appended to the current one.
		    if (fileTmp.exists()) {
			if (newDoc)
			    Document.newDoc(activity, imageFileTmp, true, folder);
			else
			    Document.getDoc().addPage(imageFileTmp, true);
		    }
		    else
			Globals.error = Globals.ERROR.ERROR_FILE;
		    Globals.showError(activity);
		}
	    }

	return rval;
    }

    /**
     * Must run after ProcessResult has set processResume; the flag is cleared first so each shot
     * is handled only once.
     */
    public static  void  onResume(final Activity activity) {
	if (processResume) {
	    processResume = false;
	    String imageFileTmp;
	    File   fileTmp;

	    imageFileTmp = Utils.tmpImageFile(activity, "shot"); 
	    fileTmp = new File(imageFileTmp);
		
	    if (fileTmp.exists()) {
		Batch.addBatchImage(activity, imageFileTmp);
		numAddedForSystemCamera++;
	    }

	    // Deleted after it is added so the next capture's existence check cannot see this shot
	    // again.
	    fileTmp.delete();

	    final Uri outputFileUri = Uri.fromFile(fileTmp);

	    // The Handler is bound to the thread calling onResume, so the relaunch runs there after
	    // the worker thread's 2000 ms sleep.
	    final Handler h = new Handler() {
		    @Override
			public void handleMessage(Message msg) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			activity.startActivityForResult(intent, Globals.CAMERA_CODE);
		    }
		};

	    new Thread() { 
		@Override
		    public void run() { 
		    try { 
			sleep(2000);
		    }
		    catch(InterruptedException e) { 
			e.printStackTrace(); 
		    }
		    h.sendEmptyMessage(0);
		}
	    }.start();
	}
    }
}
