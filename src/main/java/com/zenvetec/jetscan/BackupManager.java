/*
 * Backs up a directory tree into a zip file and merges an extracted backup into the projects
 * directory. Each backed-up file is followed by a companion "_dt" entry holding its 8-byte
 * last-modified time, which restoreScan later compares against the local document. startBackup and
 * restoreFromStream reset the shared state (cancelled flag, counters, log, progress dialog,
 * handler) and then start a worker thread built around this manager. The recursive walks poll the
 * volatile cancelled flag, which the dialog's negative button sets. A restore can start from a
 * file path, a default file on external storage, or a Dropbox stream callback.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupManager {
	
	/**
	 * Recursively writes every regular file under dirobj as an entry named by its path relative to
	 * baseDir, followed by a "<name>_dt" entry; for baseDir /a and file /a/F/x the entries are
	 * "F/x" and "F/x_dt".
	 */
	private void addFilesToZip(File dirobj, File baseDir, ZipOutputStream out,
			Handler progressHandler) throws IOException {
		if(cancelled)
			return;
		
		File[] files = dirobj.listFiles();
		int bytesIn;
		byte[] readBuffer = new byte[8192];

		for (File file : files) {
			if (cancelled)
				break;

			if (file.isDirectory()) {
				addFilesToZip(file, baseDir, out, progressHandler);
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {

				// The +1 drops the separator after the base path, so entry names never start with
				// "/".
				ZipEntry anEntry = new ZipEntry(file.getPath().substring(baseDir.getPath().length() + 1));
				out.putNextEntry(anEntry);

				while ((bytesIn = fis.read(readBuffer)) != -1) {
					out.write(readBuffer, 0, bytesIn);
				}

				// Companion entry holding the file's last-modified timestamp
				ZipEntry anEntry2 = new ZipEntry(file.getPath().substring(baseDir.getPath().length() + 1) + "_dt");
				out.putNextEntry(anEntry2);
				
				long lastModified = file.lastModified();
				// ByteBuffer is big-endian by default, and restoreScan reads the value back with
				// the same layout.
				ByteBuffer bb = ByteBuffer.allocate(8);
				bb.putLong(lastModified);
				out.write(bb.array(), 0, 8);
				
				} finally {
					fis.close();
				}

				// One progress message (what 1) is sent per file, and only when both the dialog
				// and the handler exist.
				processedCount++;
				if (progressDialog != null) {
					if (progressHandler != null) {
						progressHandler.sendEmptyMessage(1);
					}
				}

			}
		}
	}

	/**
	 * Extracts every entry beneath baseDir, creating parent folders as needed; the supplied stream
	 * is closed with the zip stream even if extraction fails.
	 */
	public static final void unzip(InputStream fis, File baseDir)
			throws IOException {

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		try {

		ZipEntry entry;

		while ((entry = zis.getNextEntry()) != null) {

			File outputfile = new File(baseDir, entry.getName());

			// Skip entries that would land outside the target directory
			if (!outputfile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				continue;
			}

			// A directory entry only creates its folders; mkdirs does nothing when they exist.
			if (entry.isDirectory()) {
				outputfile.mkdirs();
			} else {

				if (!outputfile.getParentFile().exists()) {
					outputfile.getParentFile().mkdirs();
				}

				BufferedOutputStream fos = new BufferedOutputStream(
						new FileOutputStream(outputfile));
				try {

				byte[] readBuffer = new byte[8192];
				int bytesIn = 0;

				// zis.read returns -1 at the end of the current entry, not the whole archive, so
				// each output file gets exactly one entry's bytes.
				while ((bytesIn = zis.read(readBuffer)) != -1) {
					fos.write(readBuffer, 0, bytesIn);
				}
				} finally {
					fos.close();
				}
			}

		}

		} finally {
			zis.close();
		}
	}

	/**
	 * Any file whose name ends in "_dt" matches, not only the companion entries written by
	 * addFilesToZip.
	 */
	private boolean isTimestampFile(File file) {
		String name = file.getName();
		return name.endsWith("_dt");
	}

	/**
	 * Picks the first unused "Folder k" starting from 1 and renames the source folder there; if
	 * the directory cannot be created, nothing is moved.
	 */
	private void moveToNewFolder(Activity activity, String srcRoot,
			String folderName) {
		// Document is not here -> create new folder:
		int k = 1;
		File out;
		do {
			String scanName = "Folder " + Integer.toString(k);
			out = new File(DeviceInfo.getProjectsDir(activity) + "/" + scanName);

			k++;
		} while (out.exists());

		if (!out.mkdirs()) {
			return;
		}

		File inDir = new File(srcRoot + "/" + folderName);
		inDir.renameTo(out);
	}

	/**
	 * Picks the first unused "Scan k" starting from 0 (with Scan 0 and Scan 1 present, Scan 2 is
	 * used), renames the scan into it, then strips the timestamp files from the moved tree.
	 */
	private void moveToScanFolder(Activity activity, String srcRoot,
			String folderName, String scanName) {
		// Document is not here -> create new document:
		int k = 0;
		File out;
		String areaName;
		do {
			areaName = "Scan "
					+ Integer.toString(k);
			out = new File(DeviceInfo.getProjectsDir(activity) + "/" + folderName + "/" + areaName);

			k++;
		} while (out.exists());

		File inDir = new File(srcRoot + "/" + folderName
				+ "/" + scanName);
		inDir.renameTo(out);
		
		deleteTimestampFiles(out);
	}

	/**
	 * Deletes timestamp files and counts every other file in restoredCount; stops early once
	 * cancelled is set.
	 */
	private void cleanupBackupFiles(File dirobj) {
		File[] files = dirobj.listFiles();

		for (File file : files) {
			if (cancelled)
				break;

			if (file.isDirectory()) {
				cleanupBackupFiles(file);
			} else {
				if (isTimestampFile(file)) {
					file.delete();
				} else {
					restoredCount++;
				}
			}
		}
	}

	private void deleteTimestampFiles(File dirobj) {
		File[] files = dirobj.listFiles();

		for (File file : files) {
			if (file.isDirectory()) {
				deleteTimestampFiles(file);
			} else {
				if (isTimestampFile(file)) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Uses MDScan3Backup.zip at the external storage root when it exists; otherwise shows a prompt
	 * whose OK button hands off to LoadBackupClickListener.
	 */
	public void restoreDefault(final Activity activity) {
		String backupFileName = Environment.getExternalStorageDirectory().getPath() + "/" + BACKUP_FOLDER + ".zip";
		File f = new File(backupFileName);
		if(f.exists()) {
			restoreFromFile(activity, backupFileName);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setMessage(activity.getString(R.string.select_backup) + BACKUP_FOLDER + ".zip");

			builder.setPositiveButton(activity.getString(android.R.string.ok), new LoadBackupClickListener(this, activity));

			builder.show();
		}
	}
	
	/**
	 * Counters, log and handler are set before the thread starts, so the worker never sees values
	 * left from an earlier run.
	 */
	public void startBackup(final Activity activity, BackupMode BackupMode) {
		cancelled = false;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMax(100);
		progressDialog.setMessage(activity.getString(R.string.processing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		String cancelstr = activity.getString(android.R.string.cancel);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelstr,
				new CancelClickListener5(this));
		progressDialog.show();

		log = "";
		restoredCount = 0;
		processedCount = 0;

		progressHandler = new BackupResultHandler(this, BackupMode, activity);

		// Start lengthy operation in a background thread
		new BackupThread(this, BackupMode, activity).start();
	}

	/**
	 * Same setup as startBackup, but the dialog has no maximum or horizontal style, and its button
	 * uses SkipClickListener.
	 */
	public void restoreFromStream(final Activity activity, InputStream istream) {

		cancelled = false;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.processing));
		progressDialog.setCancelable(false);
		String cancelstr = activity.getString(android.R.string.cancel);

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelstr,
				new SkipClickListener(this));
		progressDialog.show();

		progressHandler = new ProgressHandler(this, activity, istream);

		// Start lengthy operation in a background thread
		new ExtractThread(this, activity, istream).start();
	}

	/**
	 * A missing file only shows a centred error toast; no dialog or thread is started.
	 */
	public void restoreFromFile(final Activity activity, String fn) {
		try {
			InputStream istream = new FileInputStream(new File(fn));
			restoreFromStream(activity, istream);
		} catch (FileNotFoundException e) {
			Toast toast = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	final String BACKUP_FOLDER = "MDScan3Backup";
	final int STATE_IDLE = 0;
	final int STATE_RUNNING = 1;
	final int STATE_DONE = 2;

	
	/**
	 * Written by the dialog button on the UI thread and read by worker threads, so it is
	 * volatile.
	 */
	volatile boolean cancelled = false;
	/**
	 * Non-null only after startBackup or restoreFromStream; backupToZip and addFilesToZip skip
	 * cleanup and progress messages without it.
	 */
	ProgressDialog progressDialog;
	int restoredCount;
	int processedCount;
	Handler progressHandler;
	String log;

	/**
	 * When FolderStore reports different folders, the whole folder moves to a fresh "Folder N";
	 * otherwise each subdirectory accepted by DirectoryFilter is restored scan by scan.
	 */
	protected void restoreFolder(Activity activity, String srcRoot,
			String folderName) {
		String srcFolderName = srcRoot + "/" + folderName;
		String dstFolderName = DeviceInfo.getProjectsDir(activity) + "/" + folderName;

		boolean isSameFolder = FolderStore.isSameFolder(srcFolderName, dstFolderName);

		if (isSameFolder == false) {
			moveToNewFolder(activity, srcRoot, folderName);
		} else {
			String[] scanList = new File(srcRoot + "/" + folderName)
					.list(new DirectoryFilter(this));

			for (String scanName : scanList) {
				restoreScan(activity, srcRoot, folderName, scanName);
			}
		}

	}

	/**
	 * Moves an unmatched scan into a fresh "Scan N", or replaces a matching local scan only when
	 * the backed-up timestamp is newer.
	 */
	protected void restoreScan(Activity activity, String srcRoot,
			String folderName, String scanName) {

		String srcDocName = srcRoot + "/" + folderName + "/" + scanName;
		String dstDocName = DeviceInfo.getProjectsDir(activity) + "/" + folderName + "/" + scanName;

		boolean isSame = AppSession.isSameDocument(srcDocName, dstDocName);

		if (isSame == false) {
			moveToScanFolder(activity, srcRoot, folderName, scanName);
		} else {
			// Read the timestamp stored with the backed-up document
			String srcDoc = srcRoot + "/" + folderName + "/" + scanName+ AppSession.documentPath;
			File f_ts = new File(srcDoc + "_dt");
			// A missing or unreadable timestamp file leaves ts at 0, and since lastModified is
			// never below 0, the local copy is then kept.
			long ts = 0;
			try {
				InputStream inStream = new FileInputStream(f_ts);

				ByteBuffer bb = ByteBuffer.allocate(8);

				inStream
						.read(bb.array(), 0, 8);
				ts = bb.getLong();

				inStream.close();
			} catch (Exception e) {
			}

			
			// Compare with the local document's last modified time
			String mDocName = DeviceInfo.getProjectsDir(activity) + "/" + folderName + "/" + scanName + AppSession.documentPath;
			File fmdpdf = new File(mDocName);
			// For example, local time 1000 and backup time 2000 replace the local scan; equal
			// times keep it.
			if(fmdpdf.lastModified() < ts) {
				// Backup is newer -> delete local files and restore from backup:
				AppSession.deleteDocument(activity, folderName, scanName);
				moveToScanFolder(activity, srcRoot, folderName, scanName);
			}
		}
	}

	/**
	 * Cleanup, and with it restoredCount, runs only when a progress dialog exists; the zip stream
	 * is closed even if writing fails.
	 */
	public void backupToZip(File baseDir, File zipFile, Handler progressHandler) throws IOException
	{
		// Remove stale timestamp files and count the files to back up
		if (progressDialog != null) {
			cleanupBackupFiles(baseDir);
		}

		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addFilesToZip(baseDir, baseDir, zos, progressHandler);
		} finally {
			zos.close();
		}
	}

	void appendFileName(String name) {
		// Names are joined with no separator, so callers must add their own.
		log = log + name;
	}

	public void restoreFromDropbox(final Activity activity) {


		// The zip is fetched from the Dropbox root; StreamCallback receives the result together
		// with this manager and the activity.
		DropBoxUtils.getInputStream(activity, "/" + BACKUP_FOLDER + ".zip", new StreamCallback(this, activity));
	}
}
