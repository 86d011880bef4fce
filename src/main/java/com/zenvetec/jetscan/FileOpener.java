/*
 * Keeps static state for one camera capture session and adds each opened image to the document.
 * startSession must run first: it stores the save path and dialog flag, resets the count, sets
 * pending and starts the camera. openFile starts a new document for the first image and appends
 * later ones. When pending is set, the newest page is marked for batch processing and saved.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

public class FileOpener {
    static String savePath;
    static int openCount;
    static boolean pending;
	static boolean showDialog;

    public static int getOpenCount() { return openCount; }

    public static void openFile(Activity activity, String fileName) {
        if(openCount==0)
			AppSession.startNewDocument(activity, fileName, true, savePath);
		else
	        AppSession.getInstance().addPageFromFile(fileName, true);

        if(pending) {
            // The page just added is the last one, at index countPages()-1.
            ScanPage page = AppSession.getInstance().getPage(AppSession.getInstance().countPages()-1);
            page.needProcessing(Preferences.getBatchPreset(activity), Preferences.getBatchAutoCrop(activity));
            page.save();
			
			// skip edit page if not first image
			if(openCount == 0 && ! Preferences.getBatchSpyMode(activity))
				DeviceInfo.initSecondaryController(activity, showDialog, -1);
				
        }

        // Counted after the work above, so the openCount == 0 checks mean "first image of this
        // session".
        openCount++;
    }

    public static void startSession(Activity activity, boolean init, String savePath)
    {
        FileOpener.savePath = savePath;
        openCount = 0;

        CameraLauncher.startCamera(activity, Preferences.getSystemCamera(activity), true);
		
		FileOpener.showDialog = init;

        // pending is only ever set here, once per session, from the current batch settings.
        if(Preferences.getBatchPreset(activity) != 0 || Preferences.getBatchAutoCrop(activity))
            pending = true;
        else
            pending = false;
		
    }

    public static void checkPending() {
		
        if(openCount>0) {
        }
    }
}
