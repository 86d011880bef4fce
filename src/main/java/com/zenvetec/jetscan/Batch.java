/*
 * Runs a multi-shot capture session using static state shared across calls. startBatch resets the
 * shot count and opens the camera in batch mode. addBatchImage is then called once per captured
 * image: the first shot creates the document and later shots append pages to it.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

public class Batch {
    static boolean noMoreToAdd;
    static int numShots;
    static String  docsFolder;
    static boolean  needProcess;

    public static void startBatch(Activity activity, boolean noMore,  String folder) {
	docsFolder = folder;
	numShots = 0;
	CameraUtils.camera(activity, Prefs.useSystemCamera(activity), true);
	noMoreToAdd = noMore;
	// Pages need processing when a preset other than index 0 is chosen or auto-crop is on.
	needProcess = Prefs.getBatchPreset(activity) != 0 || Prefs.getBatchAutoCrop(activity);
    }

    public static void addBatchImage(Activity activity, String imageFileName) {
	if (numShots == 0)
	    Document.newDoc(activity, imageFileName, true, docsFolder);
	else
	    Document.getDoc().addPage(imageFileName, true);

	if (needProcess) {
	    Page page =  Document.getDoc().getPage(Document.getDoc().numPages() - 1);
	    page.needProcessing(Prefs.getBatchPreset(activity), Prefs.getBatchAutoCrop(activity));
	    page.save();
	    // Background processing starts only once, on the first shot, and only when spy mode is
	    // off.
	    if (numShots == 0 && !Prefs.getBatchSpyMode(activity))
		Globals.startBatchProcess(activity, noMoreToAdd, -1);
	}
	// Incremented last, so a value of 0 inside this method means "first image".
	numShots++;
    }

    public static int getShotNumber() {
	return numShots;
    }

    public static void stopBatch() {
    }
}
