package com.zenvetec.jetscan;

import android.app.Activity;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;

/**
 * Uploads the backup file to the app's Dropbox folder and opens it again for a restore. When the
 * app is not linked yet, sign-in starts and the job waits until the activity resumes (onResume).
 */
class DropBoxUtils {

	static final String APP_KEY = "jetscan";
	static final String APP_SECRET = "jetscan";

	/**
	 * The activity that started the last job; the upload and download tasks show their messages
	 * on it.
	 */
	static Activity parent;

	static DropboxAPI<AndroidAuthSession> api;

	// The job waiting for sign-in: a local file to upload, or a remote path to open
	static String pendingUpload;
	static String pendingDownload;
	static StreamConsumer pendingConsumer;

	private static DropboxAPI<AndroidAuthSession> getApi() {
		if (api == null) {
			AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
			api = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(appKeys, AccessType.APP_FOLDER));
		}
		return api;
	}

	/**
	 * Uploads the file into the root of the app's Dropbox folder, replacing a file of that name.
	 */
	static void uploadFile(Activity activity, String fileName) {
		parent = activity;
		if (!getApi().getSession().isLinked()) {
			pendingUpload = fileName;
			api.getSession().startAuthentication(activity);
			return;
		}
		new DropboxUploadTask(activity, api, "/", new File(fileName)).execute();
	}

	/**
	 * Opens the remote file and hands its stream to the consumer on the UI thread.
	 */
	static void getInputStream(Activity activity, String remotePath, StreamConsumer consumer) {
		parent = activity;
		if (!getApi().getSession().isLinked()) {
			pendingDownload = remotePath;
			pendingConsumer = consumer;
			api.getSession().startAuthentication(activity);
			return;
		}
		new DropboxDownloadTask(activity, api, remotePath, consumer).execute();
	}

	/**
	 * Called when the activity comes back, possibly from the sign-in: finishes it and runs the
	 * waiting job.
	 */
	static void onResume() {
		if ((api == null) || !api.getSession().authenticationSuccessful())
			return;

		try {
			api.getSession().finishAuthentication();
		} catch (IllegalStateException e) {
			return;
		}

		if (pendingUpload != null) {
			String fileName = pendingUpload;
			pendingUpload = null;
			uploadFile(parent, fileName);
		}
		if (pendingDownload != null) {
			String remotePath = pendingDownload;
			StreamConsumer consumer = pendingConsumer;
			pendingDownload = null;
			pendingConsumer = null;
			getInputStream(parent, remotePath, consumer);
		}
	}
}
