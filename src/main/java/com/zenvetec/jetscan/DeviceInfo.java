/*
 * Holds app-wide static state: storage folders, memory and CPU figures, screen size class, theme
 * background color, two image processors and the last error. initialize must run before the
 * getters give real values. Once it succeeds, memoryLimit is no longer -1 and later calls return
 * at once; a failed run leaves it -1, so the next call retries. It creates the scan root, the
 * hidden projects folder and its default subfolders, and the PDF and page export folders, then
 * stores the device's largest picture size. Failures set lastError, which showError turns into a
 * toast and then clears.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Global variables of the app
 */
public class DeviceInfo {

	/**
	 * Stays -1 until initialize finishes; the value set there marks setup as done and serves as
	 * the once-only guard.
	 */
	private static int memoryLimit = -1;
	private static int memoryClass = -1;
	/**
	 * Both are filled by initialize from ActivityManager; largeMemoryClass is 0 where the platform
	 * lacks getLargeMemoryClass.
	 */
	private static int largeMemoryClass = -1;
	/**
	 * Stays -1, and getCpuCount returns -1, until initialize has succeeded.
	 */
	private static int cpuCount = -1;

	private static String watermark;
	/**
	 * Starts as the theme-0 color; applyThemeColor replaces it from the theme preference.
	 */
	private static int backgroundColor = 0xFF444444;
	/**
	 * True when the shorter screen side is at least 600dp, as measured in initialize.
	 */
	private static boolean largeScreen = false;
	private static ImageProcessor primaryController = null;
	private static ImageProcessor secondaryController = null;
	/**
	 * Display density; it stays 1 until initialize reads it.
	 */
	private static float density = 1;

	/**
	 * Text shown by showError for ERROR_LANG.
	 */
	public static String errorDetail;

	private static String logTag="myLogs";

	
	// ActivityResult request codes
	public static int requestSettings = 13090;
	public static int requestCamera = 13091;
	/**
	 * Matched by the ImportHandler result handlers; requestOpenTree below is matched by
	 * JpegExporter.handleTreeResult.
	 */
	public static int requestPickImage = 13092;
	public static int requestOcrPack = 13093;
	public static int requestDraw = 13094;
	public static int requestNewSign = 13095;
	public static int requestAddSign = 13096;
	public static int requestImageWrite = 13097;
	public static int requestPdfWrite = 13098;
	public static int requestTextWrite = 13099;
	public static int requestHome = 13100;
	public static int requestAdjust = 13101;
	public static int requestOpenTree = 13102;
	public static int requestOpenPdf = 13103;
	
	
	/**
	 * Single shared error slot: folder setup and the save tasks set it, and showError reads it and
	 * resets it to ERROR_OK.
	 */
	public static ErrorCode lastError = ErrorCode.ERROR_OK;

	/**
	 * Copies a raw resource into destinationPath as icon.png, replacing any existing file. Errors
	 * are swallowed, so a failed icon copy never fails setup. The finally block closes both
	 * streams again, each in its own try, so a second close cannot throw out.
	 */
	private static void copyRawResource(Activity activity, final String destinationPath, int resourceID) {
		final String fileName = "icon.png";
		final String pathName = destinationPath + "/" + fileName;

		File outFile = new File(pathName);
		InputStream fos = activity.getResources().openRawResource(resourceID);
		OutputStream out = null;

		try {
			out = new FileOutputStream(outFile);

			// Transfer data between your raw file and output file:
			byte[] buffer = new byte[1024];
			int read;
			// The loop ends when read returns -1 at end of stream, or 0.
			while ((read = fos.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			// Clean up:
			fos.close();
			out.close();

		} catch (Exception e) {

		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Creates Common, Home, Office and Trip under the projects folder and writes a folder label
	 * only when a folder is new. Common is checked on every run; once the foldersCreated
	 * preference is set, the other three folders and all four icons are skipped. The first mkdirs
	 * failure sets ERROR_FOLDERS and returns false.
	 */
	private static boolean ensureCommonFolders(Activity activity) {
		final String commonFolder = "Common";
		final String projectsFolder = getProjectsDir(activity);

		String folderPathName = projectsFolder + "/" + commonFolder;
		File newFolder = new File(folderPathName);
		if (!newFolder.exists()) {
			if (newFolder.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + newFolder);

			}
			FolderStore.writeFolderLabel(activity, commonFolder, activity.getString(R.string.common));
		}

		if (Preferences.getFoldersCreated(activity)) {
			return true;
		}

		copyRawResource(activity, folderPathName, R.drawable.commonfolder);

		final String homeFolder = "Home";

		folderPathName = projectsFolder + "/" + homeFolder;
		newFolder = new File(folderPathName);
		if (!newFolder.exists()) {
			if (newFolder.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + newFolder);

			}
			FolderStore.writeFolderLabel(activity, homeFolder, activity.getString(R.string.home));
		}

		copyRawResource(activity, folderPathName, R.drawable.homefolder);

		final String officeFolder = "Office";

		folderPathName = projectsFolder + "/" + officeFolder;
		newFolder = new File(folderPathName);
		if (!newFolder.exists()) {
			if (newFolder.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + newFolder);

			}
			FolderStore.writeFolderLabel(activity, officeFolder, activity.getString(R.string.office));
		}

		copyRawResource(activity, folderPathName, R.drawable.officefolder);

		final String tripFolder = "Trip";

		folderPathName = projectsFolder + "/" + tripFolder;
		newFolder = new File(folderPathName);
		if (!newFolder.exists()) {
			if (newFolder.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + newFolder);

			}
			FolderStore.writeFolderLabel(activity, tripFolder, activity.getString(R.string.trip));
		}

		copyRawResource(activity, folderPathName, R.drawable.tripfolder);

		// Set only after a full pass succeeds, so an earlier failure makes the next start redo the
		// remaining folders.
		Preferences.setFoldersCreated(activity);

		return true;
	}

	static int getCpuCount() {
		return cpuCount;
	}

	/**
	 * Projects live in a hidden .Projects folder under the scan root, e.g. <root>/.Projects;
	 * initialize builds the same path.
	 */
	static String getProjectsDir(Context context) {
		return Preferences.getMdScanDir(context) + "/.Projects";
	}

	static void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * Replaces the stored primary processor with a new one and starts it at once;
	 * getPrimaryController returns it until reset.
	 */
	public static void initPrimaryController(Context context, ProcessType processType, boolean withCrop, boolean withCalcBounds) {
		primaryController = new ImageProcessor();
		primaryController.startProcessing(context, processType, withCrop, withCalcBounds);
	}

	/**
	 * Same pattern for the batch processor returned by getSecondaryController.
	 */
	public static void initSecondaryController(Context context, boolean finishWhenEmpty, int overrideTotal) {
		secondaryController = new ImageProcessor();
		secondaryController.startBatchProcessing(context, finishWhenEmpty, overrideTotal);
	}

	/**
	 * Returns true when setup completes now or completed before; false means a folder could not be
	 * made and lastError is ERROR_FOLDERS.
	 */
	@SuppressLint("NewApi")
	static boolean initialize(Activity activity) {
		Log.d(logTag, "Globals.java init " + activity);

		if (memoryLimit != -1) {
			return true;
		}

		new AppConfig();
		
		watermark = activity.getString(R.string.watermark);

		density = activity.getResources().getDisplayMetrics().density;

		String mdScanDir = Preferences.getMdScanDir(activity);

		Log.d(logTag, "Globals.java init Prefs.getMDScanDir " + mdScanDir);
		// An empty stored path means there is no root yet, so MDScan3 on external storage is used
		// and saved so every later read agrees.
		if (mdScanDir.length() == 0) {
			mdScanDir = Environment.getExternalStorageDirectory().toString() + "/MDScan3";
			Preferences.setMdScanDir(activity, mdScanDir);
		}

		File newFolder = new File(mdScanDir);
		if (!newFolder.exists()) {
			Log.d(logTag, "Globals.java init mkdirs dir not exists " + newFolder);
			if (newFolder.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + newFolder);

			}
		}

		// Same path that getProjectsDir builds; it must exist before ensureCommonFolders makes
		// subfolders in it.
		final String projectsFolder = "/.Projects";
		final String projectsFolderPathName = mdScanDir + projectsFolder;
		File projectsFolderFile = new File(projectsFolderPathName);
		if (!projectsFolderFile.exists()) {
			if (projectsFolderFile.mkdirs() == false) {
				lastError = ErrorCode.ERROR_FOLDERS;
				Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + projectsFolderFile);
				return false;
			} else {
				Log.d(logTag, "Globals.java init mkdirs " + projectsFolderFile);

			}
		}

		// Copied on every initializing run, unlike the subfolder icons, which stop after the first
		// full pass.
		copyRawResource(activity, projectsFolderPathName, R.drawable.allfolder);

		if (!ensureCommonFolders(activity)) {
			return false;
		}

		{
			String mdPdfsDir = Preferences.getPdfsDir(activity);

			if (mdPdfsDir.length() == 0) {
				// The default is '<app name> PDFs' on external storage, saved so a later choice by
				// the user can replace it.
				mdPdfsDir = Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + " PDFs";
				Preferences.setPdfsDir(activity, mdPdfsDir);
			}

			newFolder = new File(mdPdfsDir);
			if (!newFolder.exists()) {
				if (newFolder.mkdirs() == false) {
					lastError = ErrorCode.ERROR_FOLDERS;
					Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
					return false;
				} else {
					Log.d(logTag, "Globals.java init mkdirs " + newFolder);
				}
			}
		}

		{
			String mdPagesDir = Preferences.getPagesDir(activity);

			if (mdPagesDir.length() == 0) {
				mdPagesDir = Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + " pages";
				Preferences.setPagesDir(activity, mdPagesDir);
			}

			newFolder = new File(mdPagesDir);
			if (!newFolder.exists()) {
				if (newFolder.mkdirs() == false) {
					lastError = ErrorCode.ERROR_FOLDERS;
					Log.d(logTag, "Globals.java init mkdirs " + "ERROR_FOLDERS " + newFolder);
					return false;
				} else {
					Log.d(logTag, "Globals.java init mkdirs " + newFolder);
				}
			}
		}

		memoryLimit = 0x1000000;
		ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		memoryClass = manager.getMemoryClass();
		// getLargeMemoryClass is absent on older platforms; the NoSuchMethodError catch stores 0
		// there.
		try {
			largeMemoryClass = manager.getLargeMemoryClass();
		} catch (NoSuchMethodError e) {
			largeMemoryClass = 0;
		}
		cpuCount = Runtime.getRuntime().availableProcessors();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// 600dp in pixels for this display, e.g. 1200 at density 2, so a 1080x1920 screen (shorter
		// side 1080) counts as small.
		float dp600inpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, displaymetrics);
		if (dp600inpx > Math.min(height, width)) {
			// small screen layout
			largeScreen = false;
		} else {
			// large screen layout
			largeScreen = true;
		}

		// -1 means no layout has been chosen yet; the default follows the screen class (1 large, 0
		// small) and is written only once.
		if (Preferences.getUiLayout(activity) == -1) {
			Preferences.setUiLayout(activity, largeScreen ? 1 : 0);
		}
		applyThemeColor(activity);

		storeCameraResolution(activity);

		return true;
	}

	public static int getBackgroundColor() {
		return backgroundColor;
	}

	static String getPdfDir(Context context) {
		return Preferences.getPdfsDir(context);
	}

	/**
	 * Theme values outside 0 to 4 leave the current background color unchanged.
	 */
	static void applyThemeColor(Activity activity) {
		switch (Preferences.getUiTheme(activity)) {
		case 0:
			DeviceInfo.setBackgroundColor(0xFF444444);
			break;
		case 1:
			DeviceInfo.setBackgroundColor(0xFFCCCCCC);
			break;
		case 2:
			DeviceInfo.setBackgroundColor(0xFF0D3A4F);
			break;
		case 3:
			DeviceInfo.setBackgroundColor(0xFF000000);
			break;
		case 4:
			DeviceInfo.setBackgroundColor(0xFFFFFFFF);
			break;
		}
	}

	public static ImageProcessor getPrimaryController() {
		return primaryController;
	}

	static String getPagesDir(Context context) {
		return Preferences.getPagesDir(context);
	}

	/**
	 * Each error is shown once: ERROR_OK returns with no toast, and the other codes toast a
	 * message and reset lastError. ERROR_FOLDERS and ERROR_FILE share one message; ERROR_LANG
	 * appends errorDetail.
	 */
	public static void showError(Activity activity) {
		String message = "";

		switch (lastError) {

		case ERROR_OK:
			return;

		case ERROR_FOLDERS:
		case ERROR_FILE:
			message = activity.getString(R.string.cantsdcard);
			break;

		case ERROR_MEMORY:
			message = activity.getString(R.string.nomemory);
			break;

		case ERROR_LANG:
			message = "Error: " + DeviceInfo.errorDetail;
			break;

		}

		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		lastError = ErrorCode.ERROR_OK;
	}

	public static ImageProcessor getSecondaryController() {
		return secondaryController;
	}

	/**
	 * Runs only while the stored image size is 0. It stores the longest side among the default
	 * camera's picture sizes, e.g. sizes 4000x3000 and 1920x1080 give 4000. When the camera cannot
	 * be opened or lists no sizes, 4000 is stored. An opened camera is released before returning.
	 */
	private static void storeCameraResolution(Context context) {
		if (Preferences.getImageSize(context) == 0) {

			final int DEFAULT = 4000;
			final int NOTSET = 0;
			int result = DEFAULT;

			Camera camera = null;
			try {
				camera = Camera.open();
			} catch (Exception e) {
			}
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
				int sizesCount = (sizes == null ? 0 : sizes.size());
				if (sizesCount > 0) {

					int largest = NOTSET;
					for (int i = 0; i < sizesCount; i++) {
						int w = sizes.get(i).width;
						int h = sizes.get(i).height;
						largest = Math.max(largest, Math.max(w, h));
					}
					result = largest;

				}
				camera.release();
			}

			Preferences.setImageSize(context, result);
		}
	}

	public static float getDensity() {
		return density;
	}

	/**
	 * Only the processors are cleared; the initialize guard and the other fields keep their
	 * values, so initialize will not run its setup again.
	 */
	public static void reset() {
		primaryController = null;
		secondaryController = null;
	}

	public static String getWatermark() {
		return watermark;
	}

}
