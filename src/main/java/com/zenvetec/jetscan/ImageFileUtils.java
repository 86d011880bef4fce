/*
 * Brings picked images into documents. getImage opens the system chooser for one or more images
 * under GETIMAGE_CODE, and ProcessResult, called from an activity's or fragment's result handler,
 * accepts only that code with RESULT_OK. A ClipData selection goes to MultipleLoadDlg together
 * with the caller as Callbacks, if it implements them. A single Uri goes through loadUri, which
 * uses a readable file path directly or copies the content into a temporary file. It then starts a
 * new document in the given folder or appends a page to the current one, and the caller's
 * onPictureTaken is called.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageFileUtils {

	public interface Callbacks {
		void onPictureTaken();

		void onMultiplePicturesTaken();
	};

	static void getImage(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Pickers that support this may return several images as ClipData instead of one Uri.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		activity.startActivityForResult(Intent.createChooser(intent,
				activity.getString(R.string.selectpicture)),
				Globals.GETIMAGE_CODE);
	}

	/**
	 * Starting from the fragment sends the result to the fragment's own onActivityResult.
	 */
	static void getImage(Fragment fragment) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		fragment.startActivityForResult(Intent.createChooser(intent,
				fragment.getActivity().getString(R.string.selectpicture)),
				Globals.GETIMAGE_CODE);
	}

	public static void loadUri(Uri uri, Activity activity, boolean newDoc,
			String folder) {
		// For file URIs this is a real path. For content URIs it usually names no existing file,
		// so the existence check below catches it.
		String strPath = uri.getPath();

		if (strPath == null) {
			strPath = ImageFileUtils.getPath(activity, uri);
		}

		// The content stream is copied to a temporary file. The boolean passed to newDoc and
		// addPage is true only on this temporary-copy branch.
		if (strPath == null || !(new File(strPath).exists())) {
			ContentResolver cr = activity.getContentResolver();
			InputStream is = null;
			try {
				is = cr.openInputStream(uri);
				strPath = writeTmpFile(activity, is);
				if (strPath != null && new File(strPath).exists()) {
					if (newDoc) {
						Document.newDoc(activity, strPath, true, folder);
					} else {
						Document.getDoc().addPage(strPath, true);
					}
				}
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			if (newDoc) {
				Document.newDoc(activity, strPath, false, folder);
			} else {
				Document.getDoc().addPage(strPath, false);
			}
		}
	}

	@SuppressLint("NewApi")
	static boolean ProcessResult(Activity activity, int requestCode,
			int resultCode, Intent data, boolean newDoc, String folder) {
		boolean handled = false;
		// -1 is Activity.RESULT_OK, and other request codes are left for the caller to handle.
		if (requestCode == Globals.GETIMAGE_CODE && resultCode == -1) {
			handled = true;

			// When ClipData is present, all its items go through MultipleLoadDlg, and this method
			// returns without calling onPictureTaken itself.
			if (Build.VERSION.SDK_INT >= 18) {
				ClipData cd = data.getClipData();
				if (cd != null) {
					return ImageFileUtils.process(activity, cd, newDoc, folder);
				}
			}

			Uri uri = data.getData();
			loadUri(uri, activity, newDoc, folder);

			if (activity instanceof Callbacks) {
				((Callbacks) activity).onPictureTaken();
			}
		}
		return handled;
	}

	@SuppressLint("NewApi")
	static boolean ProcessResult(Fragment fragment, int requestCode,
			int resultCode, Intent data, boolean newDoc, String folder) {
		boolean handled = false;
		if (requestCode == Globals.GETIMAGE_CODE && resultCode == -1) {
			handled = true;

			if (Build.VERSION.SDK_INT >= 18) {
				ClipData cd = data.getClipData();
				if (cd != null) {
					return ImageFileUtils.process(fragment, cd, newDoc, folder);
				}
			}

			Uri uri = data.getData();
			loadUri(uri, fragment.getActivity(), newDoc, folder);

			if (fragment instanceof Callbacks) {
				((Callbacks) fragment).onPictureTaken();
			}
		}
		return handled;
	}

	/**
	 * Looks up the MediaStore DATA column for the Uri. Returns null when the query gives no cursor
	 * or no rows, and getColumnIndexOrThrow throws if the column is absent.
	 */
	public static String getPath(Activity activity, Uri uri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
			cursor.close();
		}
		return res;
	}

	@SuppressLint("NewApi")
	private static boolean process(Activity activity, ClipData cd,
			boolean newDoc, String folder) {
		// Collects each item's Uri. Items that carry no Uri contribute null entries.
		int n = cd.getItemCount();
		ArrayList<Parcelable> uris = new ArrayList<Parcelable>();

		for (int i = 0; i < n; i++) {
			ClipData.Item item = cd.getItemAt(i);
			Uri uri = item.getUri();
			uris.add(uri);
		}

		// Constructing the dialog is all that is done with it here, and the method returns true in
		// every case.
		new MultipleLoadDlg(activity,
				(activity instanceof ImageFileUtils.Callbacks) ? (ImageFileUtils.Callbacks) activity
						: null, uris, newDoc, folder);

		return true;
	};

	public static boolean loadUris(Activity activity,
			ArrayList<Parcelable> uris, boolean newDoc,
			String folder) {
		new MultipleLoadDlg(activity,
				(activity instanceof ImageFileUtils.Callbacks) ? (ImageFileUtils.Callbacks) activity
						: null, uris, newDoc, folder);

		return true;
	}

	@SuppressLint("NewApi")
	private static boolean process(Fragment fragment, ClipData cd,
			boolean newDoc, String folder) {
		int n = cd.getItemCount();
		ArrayList<Parcelable> uris = new ArrayList<Parcelable>();

		for (int i = 0; i < n; i++) {
			ClipData.Item item = cd.getItemAt(i);
			Uri uri = item.getUri();
			uris.add(uri);
		}

		new MultipleLoadDlg(fragment.getActivity(),
				(fragment instanceof ImageFileUtils.Callbacks) ? (ImageFileUtils.Callbacks) fragment
						: null, uris, newDoc, folder);

		return true;
	};

	/**
	 * Copies the stream in 16 KB chunks into a fresh path from Utils.tmpImageFile. Returns null if
	 * anything throws. The second close in finally has no further effect on an already closed
	 * stream.
	 */
	private static String writeTmpFile(Activity activity, InputStream is) {
		String strImageFile = "";
		FileOutputStream fOut = null;

		try {
			strImageFile = Utils.tmpImageFile(activity, "image");

			File file = new File(strImageFile);

			fOut = new FileOutputStream(file);

			int nRead;
			byte[] data = new byte[16384];

			while ((nRead = is.read(data, 0, data.length)) != -1) {
				fOut.write(data, 0, nRead);
			}

			fOut.close();
		} catch (Exception e) {
			strImageFile = null;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
				}
			}
		}

		return strImageFile;
	}
}
