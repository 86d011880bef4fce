/*
 * Holds process-wide state shared by the app's screens: request codes, the last error, device
 * facts read once, the theme color, the watermark text, and the current single and batch
 * Processor. init runs from each screen's onCreate. On first success it creates the storage tree,
 * which is the base scan folder, its hidden .Projects subfolder for documents, and the PDF and
 * page folders, and it stores default paths in Prefs. It also seeds the default document folders
 * and icons, picks the tablet layout and theme color, and probes the camera once for a maximum
 * image size. A failure sets error and returns false; showError later shows error as a toast and
 * clears it.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Globals {
	enum ERROR {ERROR_OK, ERROR_FOLDERS, ERROR_FILE, ERROR_MEMORY, ERROR_LANG};
	/**
	 * A single slot: a later failure overwrites an earlier one until showError resets it to
	 * ERROR_OK.
	 */
	static public ERROR error = ERROR.ERROR_OK;

	/**
	 * Consecutive request codes: CAMERA 13091, GETIMAGE 13092, OCR 13093 and so on up to PDF_WRITE
	 * 13098. Result handlers compare against these values, so they must stay distinct.
	 */
	public static int 
	SETTINGS_CODE = 13090, 
	CAMERA_CODE = SETTINGS_CODE + 1,
	GETIMAGE_CODE = SETTINGS_CODE + 2,
	OCR_CODE = GETIMAGE_CODE + 1,	
	DRAW_CODE = OCR_CODE + 1,
	NEWSIGN_CODE = DRAW_CODE + 1,
	ADDSIGN_CODE = NEWSIGN_CODE + 1,
	IMAGE_WRITE_CODE = ADDSIGN_CODE + 1,
	PDF_WRITE_CODE = IMAGE_WRITE_CODE + 1;

	/**
	 * Values of -1 mean init has not yet filled these in.
	 */
	private static int maxTextureSize = -1;
	private static boolean initDone = false;
	private static int heapSize = -1;
	private static int heapSizeLarge = -1;
	private static int numProcessors = -1;
	private static int activityColor = Color.DKGRAY;
	private static boolean isTablet = false;
	private static String strWaterMark;
	private static Processor processor = null;
	private static Processor batchProcessor = null;
	private static float displayDensity = 1.0f;

	@SuppressLint("NewApi")
	static boolean  init(Activity act) {
	
		// initDone is set only after init succeeds; a failed init leaves it unset and later calls
		// try again.
		if (initDone) {
			return true;
		}
		
		new AppConfig();
		
		strWaterMark = act.getString(R.string.watermark);

		displayDensity = act.getResources().getDisplayMetrics().density;
		
		// A fixed value of 16,777,216 (4096 squared), not one queried from the device.
		maxTextureSize = 4096 * 4096;

		ActivityManager actvityManager = (ActivityManager)
		        act.getSystemService(Context.ACTIVITY_SERVICE );
		heapSize = actvityManager.getMemoryClass();
		try {
			// getLargeMemoryClass is missing on older platforms, where the resulting
			// NoSuchMethodError is caught and 0 is recorded.
			heapSizeLarge = actvityManager.getLargeMemoryClass();
		} catch (NoSuchMethodError ex) {
			heapSizeLarge = 0;
		}

		numProcessors = Runtime.getRuntime().availableProcessors();
		
		String str = Prefs.getMDScanDir(act);
		// An empty preference gets a default under external storage, and the default is saved so
		// later runs and docsFolder use the same base.
		if (str.length() == 0) {
			str = Environment.getExternalStorageDirectory().toString();
			str += "/MDScan3";
			Prefs.setMDScanDir(act, str);
		}

		File file = new File(str); 
	  	if (!file.exists()) {
	  		if (!file.mkdirs()) {
	  	  		error = ERROR.ERROR_FOLDERS;
	  			return false;
	  		}
	  	}

	  	// Documents live in the hidden .Projects subfolder, and docsFolder appends the same
	  	// suffix, so the two must match.
	  	str += "/.Projects";
		file = new File(str); 
	  	if (!file.exists()) {
	  		if (!file.mkdirs()) {
	  	  		error = ERROR.ERROR_FOLDERS;
	  			return false;
	  		}
	  	}

	  	// This overwrites the all-documents icon on every init attempt until one succeeds.
	  	createFolderIcon(act, str, R.drawable.allfolder);

	  	if (!createDocsFolders(act)) {
	  		return false;
	  	}
		
		str = Prefs.getPDFsDir(act);
		// The default is "<external storage>/<app name> PDFs", and the page folder below follows
		// the same pattern with " pages".
		if (str.length() == 0) {
			str = Environment.getExternalStorageDirectory().toString();
			str += "/";
			str += act.getString(R.string.app_name);
			str += " PDFs";
			
			Prefs.setPDFsDir(act, str);
		}
		file = new File(str); 
	  	if (!file.exists()) {
	  		if (!file.mkdirs()) {
	  	  		error = ERROR.ERROR_FOLDERS;
	  			return false;
	  		}
	  	}
		
		str = Prefs.getPagesDir(act);
		if (str.length() == 0) {
			str = Environment.getExternalStorageDirectory().toString();
			str += "/";
			str += act.getString(R.string.app_name);
			str += " pages";
			
			Prefs.setPagesDir(act, str);
		}
		file = new File(str); 
	  	if (!file.exists()) {
	  		if (!file.mkdirs()) {
	  	  		error = ERROR.ERROR_FOLDERS;
	  			return false;
	  		}
	  	}

		DisplayMetrics metrics = new DisplayMetrics();
		
		act.getWindowManager().getDefaultDisplay()
							  .getMetrics(metrics);

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		float limit = 600f;

		float convertedLimit = TypedValue.applyDimension
				(TypedValue.COMPLEX_UNIT_DIP, limit, metrics);

		// The shorter screen side is compared with 600dp in pixels. At density 2.0 the limit is
		// 1200 px, so a 1080x1920 screen counts as a phone. The device is a tablet when the
		// shorter side is at least the limit.
		if (convertedLimit > Math.min(height, width)) 
			isTablet = false;
		else			
			isTablet = true;
		
		// -1 means no layout chosen yet, so the default is 1 on tablets and 0 otherwise. An
		// existing choice is kept.
		if (Prefs.getLayout(act) == -1) {
			Prefs.setLayout(act, isTablet? 1 : 0);
		}

		setActivityColor(act);
		
        calculateMaxRes(act);

        initDone = true;

        return true;
	}

	/**
	 * Common is checked on every run. Home, Office and Trip, and the icons of all four folders,
	 * are handled only until the FoldersCreateted flag is set, and are skipped after that. A
	 * display name is stored only when a directory is newly made, so an existing folder keeps its
	 * name.
	 */
	private static boolean createDocsFolders(Activity act) {

		String docsFolderName = "Common";
		String str = docsFolder(act) + "/" + docsFolderName;
  	  	File file = new File(str); 
  	  	if (!file.exists()) {
  	  		if (!file.mkdirs()) {
  	  	  		error = ERROR.ERROR_FOLDERS;
  	  			return false;
  	  		}
  	  		String name = act.getString(R.string.common);
  	  		// The directory name stays fixed as the key, while the stored display name is the
  	  		// localized string.
  	  		Folder.setFolderName(act, docsFolderName, name);
  	  	}

  	  	if (Prefs.getFoldersCreateted(act)) {
  	  		return true;
  	  	}

  	  	createFolderIcon(act, str, R.drawable.commonfolder);

  	  	docsFolderName = "Home";
  	  	str = docsFolder(act) + "/" + docsFolderName;
    	file = new File(str); 
    	if (!file.exists()) {
    		if (!file.mkdirs()) {
    	  		error = ERROR.ERROR_FOLDERS;
    			return false;
    		}
      		String name = act.getString(R.string.home);
      		Folder.setFolderName(act, docsFolderName, name);
    	}

  	  	createFolderIcon(act, str, R.drawable.homefolder);

  	  	docsFolderName = "Office";
  	  	str = docsFolder(act) + "/" + docsFolderName;
    	file = new File(str); 
    	if (!file.exists()) {
    		if (!file.mkdirs()) {
    	  		error = ERROR.ERROR_FOLDERS;
    			return false;
    		}
      		String name = act.getString(R.string.office);
      		Folder.setFolderName(act, docsFolderName, name);
    	}

  	  	createFolderIcon(act, str, R.drawable.officefolder);

    	docsFolderName = "Trip";
    	str = docsFolder(act) + "/" + docsFolderName; 
    	file = new File(str); 
    	if (!file.exists()) {
    		if (!file.mkdirs()) {
    	  		error = ERROR.ERROR_FOLDERS;
    			return false;
    		}
      		String name = act.getString(R.string.trip);
      		Folder.setFolderName(act, docsFolderName, name);
    	}

  	  	createFolderIcon(act, str, R.drawable.tripfolder);
  	  	
  	  	// Set only after all four folders succeed. A failure partway leaves it unset, so the next
  	  	// init repeats the work.
  	  	Prefs.setFoldersCreateted(act);
  	  	
  	  	return true;
	}

	/**
	 * Copies a raw drawable resource to icon.png in the folder, overwriting any existing file. Any
	 * I/O failure is ignored and no error is set.
	 */
	private static void createFolderIcon(Activity act, String folder, int id) {
		String str = folder + "/" + "icon.png";
  	  	File file = new File(str); 

  	  	InputStream fIn = act.getResources().openRawResource
  	  					  (id);

  	  	try {
  	  		OutputStream fOut = new FileOutputStream(file);
  	  		try {
  	  			int nRead;
  	  			byte [] buf = new byte[1024];
  	  			while ((nRead = fIn.read(buf)) > 0) {
  	  				fOut.write(buf, 0, nRead); 
  	  			}
  	  		} finally {
  	  			// The inner finally closes the output even if a write fails, and the outer finally
  	  			// always closes the resource stream.
  	  			fOut.close();
  	  		}
  	  	} catch (Exception e) {
  	  	} finally {
  	  		try {
  	  			fIn.close();
  	  		} catch (Exception e) {
  	  		}
  	  	}

	}

	@SuppressWarnings("deprecation")
	private static void calculateMaxRes(Context context) {
        // A nonzero stored size means the camera was probed earlier, so this runs once per stored
        // setting.
        if (Prefs.getMaxImageSize(context) != 0)
        	return;
    	
    	Camera camera = null;
    	try {
    		// Camera.open throws when the camera is unavailable or busy, and returns null when no
    		// back-facing camera exists. Both cases fall back to 4000.
    		camera = Camera.open();
    	} catch (Exception ex) {
    		
    	}
    	
    	int maxres = 0;
    	if (camera != null) {
    		Camera.Parameters params;
    		List<Camera.Size> sizes;
    		int szes = 0;
    		
    		params = camera.getParameters();
    		sizes = params.getSupportedPictureSizes();
    		szes = (sizes == null) ? 0 : sizes.size();
    		if (szes > 0) {
    			for (int i = 0; i < szes; i++) {
        			// Takes the longer side of each supported size and keeps the largest. For
        			// example, 4032x3024 and 1920x1080 give 4032.
        			int res = Math.max(sizes.get(i).width, sizes.get(i).height);
        			maxres = Math.max(maxres, res);
    			}
    		} else {
    			maxres = 4000;
    		}

    		// Released right away so the camera can be opened again by the app's capture code or
    		// by others.
    		camera.release();
    	} else {
    		maxres = 4000;
    	}
    	
        Prefs.setMaxImageSize(context, maxres);
	}

    static int maxTextureSize() {
		return maxTextureSize;
	}

	static int heapSize() {
		return heapSize;
	}

	static int heapSizeLarge() {
		return heapSizeLarge;
	}

	static int numProcessors() {
		return numProcessors;
	}

	/**
	 * Re-read from Prefs on each call, so a changed scan directory takes effect without running
	 * init again.
	 */
	static String docsFolder(Context context) {
		String str = Prefs.getMDScanDir(context);
		str += "/.Projects";

		return str;
	}

	static String pdfsFolder(Context context) {
		String str = Prefs.getPDFsDir(context);

		return str;
	}

	static String pagesFolder(Context context) {
		String str = Prefs.getPagesDir(context);

		return str;
	}

	public static int activityColor() {
		return activityColor;
	}
	
	static void setActivityColor(int col) {
		activityColor = col;
	}

	static void setActivityColor(Activity act) {
		// Theme values outside 0–4 leave the previous color in place, which is DKGRAY initially.
		switch (Prefs.getTheme(act)) {
		case 0:
			setActivityColor(Color.DKGRAY);
			break;
		case 1:
			setActivityColor(Color.LTGRAY);
			break;
		case 2:
			setActivityColor(0xFF0D3A4F);
			break;
		case 3:
			setActivityColor(Color.BLACK);
			break;
		case 4:
			setActivityColor(Color.WHITE);
			break;
		}
	}

	public static Processor getProcessor() {
		return processor;
	}

	public static Processor getBatchProcessor() {
		return batchProcessor;
	}

	public static void startProcess(Context context, Processor.PROCESS process, boolean withCrop, 
			boolean withCalcBounds) {
		// Each call replaces the held processor, so getProcessor returns only the latest one.
		processor = new Processor();
		processor.startProcess(context, process, withCrop, withCalcBounds);
	}

	public static void startBatchProcess(Context context, boolean noMore, 
			int wholeNumToProcess) {
		batchProcessor = new Processor();
		batchProcessor.startBatchProcess(context, noMore, wholeNumToProcess);
	}

	public static void resetProcessor() {
		processor = null;
		batchProcessor = null;
	}

	public static String getWaterMark() {
		return strWaterMark;
	}
	
	public static void showError(Activity act) {
		
		String str = "";
		
		// ERROR_OK returns without a toast. Folder and file errors share one message, and
		// ERROR_LANG shows errorString, which must be set before error is.
		switch(error) {
		case ERROR_OK:
			return;
			
		case ERROR_FOLDERS:
		case ERROR_FILE:
			str = act.getString(R.string.cantsdcard);
			break;
			
		case ERROR_MEMORY :
			str = act.getString(R.string.nomemory);
			break;
		
		case ERROR_LANG :
			str = "Error: " + Globals.errorString;
			break;
		}
		
		Toast.makeText(act, str, Toast.LENGTH_LONG).show();
		
		error = ERROR.ERROR_OK;
	}
	
	/**
	 * Read only by showError for ERROR_LANG.
	 */
	public static String errorString;

	public static float getDisplayDensity() {
		return displayDensity;
	}
}
