/*
 * Brings images into the app from the system picker or from a list of URIs. The pickers start a
 * chooser under requestPickImage. The matching result handlers pass a multi-item ClipData to a
 * BatchImporter and a single URI to handlePickedUri. handlePickedUri uses a local file path when
 * one exists and otherwise copies the content stream to a cache JPEG, then starts a new document
 * or appends a page to the current AppSession. The activity and fragment versions differ only in
 * which object starts the picker and which is told that the pick finished.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lets user to select one or more images to import or gets one or more images passed into the app
 * 
 * 
 */
public class ImportHandler {

	/**
	 * Asks the content resolver for the MediaStore DATA column of uri and returns the first row's
	 * value. It returns null when the query gives no cursor or no rows, and it closes the cursor
	 * before returning.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		String result;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			result = null;
		} else {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				result = cursor.getString(column_index);
			} else {
				result = null;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Copies the stream in 16 KB blocks to a new cache JPEG path and returns that path, or null on
	 * any exception. The output is closed in finally; the input is left for the caller to close.
	 */
	private static String saveStreamToFile(Activity activity, InputStream in) {
		String targetFileName;
		try {
			targetFileName = AppUtils.getJpgCachePath(activity, "image");
			File targetFile = new File(targetFileName);
			FileOutputStream out = new FileOutputStream(targetFile);
			try {
				byte[] buffer = new byte[16384];
				int bytesRead = 0;
				for (;;) {
					bytesRead = in.read(buffer, 0, buffer.length);
					// -1 marks end of stream; a read of 0 bytes just loops again.
					if (bytesRead == -1)
						break;
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			targetFileName = null;
		}
		return targetFileName;
	}

	/**
	 * Opens a chooser for any image type with multiple selection allowed; the result arrives under
	 * requestPickImage, which handleActivityResult expects.
	 */
	static void startImagePicker(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.selectpicture)), DeviceInfo.requestPickImage);
	}

	/**
	 * Opens a picked image as a new document or appends it as a page
	 * 
	 * @param uri
	 * @param activity
	 * @param newDocument
	 * @param targetFolder
	 */
	public static void handlePickedUri(Uri uri, Activity activity, boolean newDocument, String targetFolder) {

		// Check for local file:
		String filePath = uri.getPath();
		if (filePath == null) {
			filePath = getPathFromUri(activity, uri);
		}
		// A path that does not name an existing file is rejected here, so only real local files
		// skip the stream copy below.
		if ((filePath != null) && new File(filePath).exists()) {
			// When newDocument is true the image starts a new document; when false it is added to the
			// current session as a page.
			if (newDocument == true) { // New document
				// The third argument is false for the caller's own file here and true below for
				// the cache copy made from the stream.
				AppSession.startNewDocument(activity, filePath, false, targetFolder);
			} else { // Page append
				AppSession.getInstance().addPageFromFile(filePath, false);
			}
		} else {
			// Not a local file: copy the stream into a temp file first.
			ContentResolver content = activity.getContentResolver();
			try {
				// Any exception from opening, copying or closing ends the import with nothing
				// added and no error shown.
				InputStream in = content.openInputStream(uri);
				filePath = ImportHandler.saveStreamToFile(activity, in);
				in.close();
				if (filePath != null) {
					if (new File(filePath).exists()) {
						if (newDocument == true) { // New document
							AppSession.startNewDocument(activity, filePath, true, targetFolder);
						} else { // Page append
							AppSession.getInstance().addPageFromFile(filePath, true);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Started from the fragment, so the result reaches the fragment's onActivityResult, where
	 * handleFragmentResult handles it.
	 */
	static void startImagePickerFromFragment(Fragment fragment) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		fragment.startActivityForResult(Intent.createChooser(intent, fragment.getActivity().getString(R.string.selectpicture)),
				DeviceInfo.requestPickImage);
	}

	/**
	 * Handles results of the image selector.
	 * 
	 * Adds new pages to existing project
	 * 
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param newDocument
	 * @param targetFolder
	 * @return true if the Activity result was handled
	 */
	@SuppressLint("NewApi")
	static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean newDocument, String targetFolder) {
		boolean result = false;

		// Only successful picks are handled; a cancelled or unrelated result returns false.
		if (requestCode == DeviceInfo.requestPickImage && resultCode == Activity.RESULT_OK) {
			result = true;

			// Multi-item ClipData exists from API 18 on. The early return skips the onPickFinished
			// call below; BatchImporter receives the MenuProvider instead.
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					result = ImportHandler.handleClipData(activity, clipData, newDocument, targetFolder);
					return result;
				}
			}
			// Single pick: data.getData() holds the URI.
			Uri uri = data.getData();
			handlePickedUri(uri, activity, newDocument, targetFolder);

			if (activity instanceof MenuProvider) {
				MenuProvider menuProvider = (MenuProvider) activity;
				menuProvider.onPickFinished();
			}
		}
		return result;
	}

	/**
	 * Gathers every item URI in order and hands the list to a new BatchImporter, passing the
	 * activity as MenuProvider when it implements that interface and null otherwise; it always
	 * returns true.
	 */
	@SuppressLint("NewApi")
	private static boolean handleClipData(Activity activity, ClipData clipData, boolean newDocument, String targetFolder) {
		int count = clipData.getItemCount();
		ArrayList<Uri> uriArray = new ArrayList<Uri>();
		for (int i = 0; i < count; i++) {
			ClipData.Item item = clipData.getItemAt(i);
			Uri uri = item.getUri();
			uriArray.add(uri);
		}

		MenuProvider menuProvider = null;
		if (activity instanceof MenuProvider) {
			menuProvider = (MenuProvider) activity;
		}
		new BatchImporter(activity, menuProvider, uriArray, newDocument, targetFolder);
		return true;
	}

	/**
	 * Same hand-off as handleClipData for a URI list the caller already has; it returns true
	 * regardless.
	 */
	public static boolean startBatchLoad(Activity activity, ArrayList<Uri> fileList, boolean newDocument, String targetFolder) {
		MenuProvider menuProvider = null;
		if (activity instanceof MenuProvider) {
			menuProvider = (MenuProvider) activity;
		}
		new BatchImporter(activity, menuProvider, fileList, newDocument, targetFolder);
		return true;
	}

	/**
	 * Fragment counterpart of handleActivityResult: files go through the fragment's activity, and
	 * onPickFinished goes to the fragment when it is a MenuProvider.
	 */
	@SuppressLint("NewApi")
	static boolean handleFragmentResult(Fragment fragment, int requestCode, int resultCode, Intent data, boolean newDocument, String targetFolder) {
		boolean result = false;

		if (requestCode == DeviceInfo.requestPickImage && resultCode == Activity.RESULT_OK) {
			result = true;

			if (android.os.Build.VERSION.SDK_INT >= 18) {
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					result = ImportHandler.handleFragmentClipData(fragment, clipData, newDocument, targetFolder);
					return result;
				}
			}
			Uri uri = data.getData();
			handlePickedUri(uri, fragment.getActivity(), newDocument, targetFolder);

			if (fragment instanceof MenuProvider) {
				MenuProvider menuProvider = (MenuProvider) fragment;
				menuProvider.onPickFinished();
			}
		}
		return result;
	}

	/**
	 * Like handleClipData, but the MenuProvider check uses the fragment while the BatchImporter
	 * gets the fragment's activity.
	 */
	@SuppressLint("NewApi")
	private static boolean handleFragmentClipData(Fragment fragment, ClipData clipData, boolean newDocument, String targetFolder) {
		int count = clipData.getItemCount();
		ArrayList<Uri> uriArray = new ArrayList<Uri>();
		for (int i = 0; i < count; i++) {
			ClipData.Item item = clipData.getItemAt(i);
			Uri uri = item.getUri();
			uriArray.add(uri);
		}

		MenuProvider menuProvider = null;
		if (fragment instanceof MenuProvider) {
			menuProvider = (MenuProvider) fragment;
		}
		new BatchImporter(fragment.getActivity(), menuProvider, uriArray, newDocument, targetFolder);
		return true;
	}

}
