/*
 * Builds a zip backup of the app's scan directory on a worker thread, showing a cancellable
 * progress dialog that is updated through a Handler. Restore unpacks such a zip into the external
 * cache and merges its folders and projects into the documents folder. Each archived file is
 * paired with a "_dt" entry holding its modification time, and restore uses that time to decide
 * whether a backed-up project replaces an existing one. The handler, the dialog, the cancel flag
 * and the file counters are instance state shared by the UI thread and the worker. Overlapping
 * operations on one instance would therefore share that state.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.FileSelector.OnHandleFileListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Backup {
	
	/**
	 * Message codes sent from the worker thread to the handler.
	 */
	final int OK_MESSAGE = 0;
	final int PROGRESS_MESSAGE = 1;
	final int ERROR_MESSAGE = 2;

	private ProgressDialog mProgress;
	private Handler handler;
	private boolean needCancel = false;	// set by the cancel button, checked by the worker thread
	/**
	 * Path of the zip being written. It is emptied on failure or cancel, and the handler treats an
	 * empty path as no result.
	 */
	private String strToSend;
	/**
	 * The number of files counted before zipping and the number zipped so far; their ratio drives
	 * the progress bar.
	 */
	private int numFiles;
	private int curFile;
	final String backupName = "MDScan3Backup";
	
	enum BACKUP_SERVICE {
		BACKUP_STORE,
		BACKUP_STORE_SEND,
		BACKUP_DROPBOX
	}
	
	private boolean isDateFile(File f) {
		// Identifies the timestamp companions that are written next to each zipped file.
		return f.getName().endsWith("_dt");
	}

	public void storeBackup(final Activity activity, final BACKUP_SERVICE service) {
		needCancel = false;
		mProgress = new ProgressDialog(activity);
		mProgress.setMax(100);
		mProgress.setMessage(activity.getString(R.string.processing));
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setProgress(0);
		mProgress.setCancelable(false);
		String strCancel = activity.getString(android.R.string.cancel);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				needCancel = true;
			}
		});
		mProgress.show();
		
		// The counters are reset for each run because the instance keeps them between operations.
		strToSend = "";
		numFiles = 0;
		curFile = 0;
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == OK_MESSAGE) {

					try{
			    		mProgress.dismiss();
			    	}catch(Exception e) {}
					mProgress = null;
					
					// A cancelled run reports nothing: clearing the path suppresses both the error
					// toast and the delivery below.
					if (needCancel)
						strToSend = "";		

					if (strToSend.length() == 0) {
						if (!needCancel) {
							Toast t = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					} else {
						switch (service) {
						case BACKUP_STORE: 
							final Toast t = Toast.makeText(activity, activity.getString(R.string.backup_store_as) + " " + strToSend, Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
							break;
						case BACKUP_STORE_SEND: 
							new ShareDialog(strToSend, "application/zip", activity, activity.getString(R.string.send_backup_title),
									"MDScan3Backup");
							break;
						case BACKUP_DROPBOX: 
							DropBoxUtils.uploadFile(activity, strToSend);
							break;							
						}
					}
				}
				if (msg.what == PROGRESS_MESSAGE) {
					try{ 
						// The percentage is rounded, so 3 of 8 files gives 37.5 + 0.5, which
						// truncates to 38.
						int percent = (int)(((double)curFile/(double)numFiles*100.)+0.5);
						mProgress.setProgress(percent);
					}catch(Exception e) {}
				}
			}
		};
	
	    // Perform the operation:
		new Thread() {
			public void run() {
				
				// Any unchecked failure in the worker still reaches the handler as an empty
				// result, so the progress dialog gets dismissed.
				setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						strToSend = "";
						handler.sendEmptyMessage(OK_MESSAGE);
					}
				});
		    	
		        // A plain store writes to the external storage root, where restoreFromSD looks for
		        // it later; send and Dropbox use the app's external cache instead.
		        strToSend = (service == BACKUP_SERVICE.BACKUP_STORE) ? Environment.getExternalStorageDirectory().getPath() : activity.getExternalCacheDir().getPath();
		    	strToSend = strToSend + "/" + backupName + ".zip";
				try {
					File zipFile = new File(strToSend);
					// Any earlier backup at this path is deleted, so the new zip is written from
					// scratch.
					if (zipFile.exists()) {
						zipFile.delete();
					}
					zipDirectory(new File(Prefs.getMDScanDir(activity)), new File(strToSend), handler);
					if (needCancel) {
						handler.sendEmptyMessage(ERROR_MESSAGE);
						return;
					}
				} catch (Exception e) {
					strToSend = "";
					handler.sendEmptyMessage(ERROR_MESSAGE);
				}
				handler.sendEmptyMessage(OK_MESSAGE);
			}
		}.start();
	}
	
	/**
	 * Files are counted only while a progress dialog exists, so a call without one zips without
	 * progress totals.
	 */
	public void zipDirectory(File dir, File zipFile, Handler handler) throws IOException {

		if (mProgress != null)
			calcFiles(dir);
		ZipOutputStream zos =
			new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zip(dir, dir, zos, handler);
		} finally {
			zos.close();
		}
	}

	/**
	 * Counts the files to zip, recursing into subdirectories. Leftover "_dt" files are deleted
	 * along the way, so they are not counted or archived as ordinary files.
	 */
	private void calcFiles(File dir) throws IOException {
		File[] dirList = dir.listFiles();
		int n = dirList.length;
		for (int i = 0; i < n && !needCancel; i++) {
			File readDir = new File(dirList[i].getPath());
			if (readDir.isDirectory()) {
				calcFiles(readDir);
			} else {
				if (isDateFile(dirList[i])) {	// Delete _dt files
					dirList[i].delete();
				} else
					numFiles++;
			}
		}
	}

	/**
	 * Strips the timestamp companions from a project once it is moved into place, since only
	 * restoreProject reads them.
	 */
	private void deleteDateFiles(File dir) {
		File[] dirList = dir.listFiles();
		int n = dirList.length;
		for (int i = 0; i < n; i++) {
			if (dirList[i].isDirectory())
				deleteDateFiles(dirList[i]);
			else if (isDateFile(dirList[i]))
				dirList[i].delete();
		}
	}
	
	private void zip(File dir, File originalDir, ZipOutputStream zos, Handler handler) throws IOException {

		if (needCancel)
			return;
		
	    File[] dirList = dir.listFiles();
	    byte[] readBuffer = new byte[8192];

	    int n = dirList.length;

	    for (int i = 0; i < n && !needCancel; i++) {
	    	if (dirList[i].isDirectory())
	    		zip(dirList[i], originalDir, zos, handler);
	    	else {
	    		FileInputStream	fis = new FileInputStream(dirList[i]);
	    		try {
	    		// Entry names are relative to the root. With root /x/MDScan and file
	    		// /x/MDScan/.Projects/Folder 1/Scan 0/p.jpg, the entry is .Projects/Folder 1/Scan
	    		// 0/p.jpg.
	    		ZipEntry anEntry = new ZipEntry(dirList[i].getPath().substring(originalDir.getPath().length() + 1));
	    		zos.putNextEntry(anEntry);
	    		for (;;) {
	    			int bytesIn = fis.read(readBuffer);
	    			if (-1 == bytesIn) break;
	    			zos.write(readBuffer, 0, bytesIn);
	    		}
	    		// Each file is followed by a "_dt" entry holding its modification time
	    		ZipEntry anEntryDateTime = new ZipEntry(dirList[i].getPath().substring(originalDir.getPath().length() + 1) + "_dt");
	    		zos.putNextEntry(anEntryDateTime);
	    		long dt = dirList[i].lastModified();
	    		// ByteBuffer writes the long big-endian in 8 bytes, the same layout that
	    		// restoreProject reads back with getLong.
	    		ByteBuffer buf = ByteBuffer.allocate(8);
	    		buf.putLong(dt);
	    		zos.write(buf.array(), 0, 8);
	    		} finally {
	    			fis.close();
	    		}
	    		// The counter advances only after the file is closed, so progress reflects
	    		// completed files.
	    		curFile++;
	    		if (mProgress != null && handler != null)
	    			handler.sendEmptyMessage(PROGRESS_MESSAGE);
	    	}
	    }
	}

	public void restoreBackup(final Activity activity, String filename) {
		try {
			FileInputStream is = new FileInputStream(new File(filename));
			restoreBackup(activity, is);
		} catch (FileNotFoundException e) {
			Toast t = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	public void restoreBackup(final Activity activity, final InputStream is1) {
		
		needCancel = false;
		mProgress = new ProgressDialog(activity);
		mProgress.setMessage(activity.getString(R.string.processing));
		mProgress.setCancelable(false);
		String strCancel = activity.getString(android.R.string.cancel);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				needCancel = true;
			}
		});
		mProgress.show();
		
		// Progress messages only update the bar. Any other message ends the operation: it
		// dismisses the dialog and closes the input stream.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PROGRESS_MESSAGE) {
					try{ 
						int percent = (int)(((double)curFile/(double)numFiles*100.)+0.5);
						mProgress.setProgress(percent);
					}catch(Exception e) {}
				} else {
					try{
			    		mProgress.dismiss();
			    	}catch(Exception e) {}
					// A cancelled restore shows no error toast.
					if (msg.what == ERROR_MESSAGE && !needCancel) {
						Toast t = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);		
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					try {
						is1.close();
					} catch (IOException e) {
					}
				}
			}
		};
	
	    // Perform the operation:
		new Thread() {
			public void run() {
				
				setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						// An unchecked failure is treated as completion, so the dialog still
						// closes and the stream is still closed.
						handler.sendEmptyMessage(OK_MESSAGE);
					}
				});
		    	
		        String path = activity.getExternalCacheDir().getPath();

				// The backup unpacks into an MDScan directory under the external cache; existing
				// files with the same names are overwritten.
				File dir = new File(path, "MDScan");

				try {
					dir.mkdirs();
					unzip(is1, dir);
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR_MESSAGE);
					return;
				}
				if (!needCancel) {
					// Only the directories directly under .Projects are treated as folders to
					// restore.
					File folder = new File(dir, ".Projects");
					String[] foldersList = folder.list(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								File sel = new File(dir, filename);
								return sel.isDirectory();
							}
					});
					int l = foldersList.length;
					for (int i = 0; i < l; i++) {
					    restoreFolder(activity, folder.getPath(), foldersList[i]);
					}
					handler.sendEmptyMessage(OK_MESSAGE);
					return;
				}
				handler.sendEmptyMessage(OK_MESSAGE);
			}
		}.start();
	}
	
	protected void restoreFolder(Activity activity, String sourceProjectsPath, String folderName) {	
		// When Folder.equalFolders reports a difference, the folder is moved in whole under a new
		// name; otherwise it is merged project by project.
		if (!Folder.equalFolders(sourceProjectsPath+"/"+folderName, Globals.docsFolder(activity)+"/"+folderName)) {
			copyFolder(activity, sourceProjectsPath, folderName);
		} else {
		    File folder = new File(sourceProjectsPath+"/"+folderName);
		    String[] projectsList = folder.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						File sel = new File(dir, filename);
						return sel.isDirectory();
					}
			});
		    int l = projectsList.length;
		    for (int i = 0; i < l; i++) {
		    	restoreProject(activity, sourceProjectsPath, folderName, projectsList[i]);
		    }
		}
	}
	
	private void copyFolder(Activity activity, String sourceProjectsPath, String folderPath) {
		// Takes the first unused name counting from 1, so with Folder 1 and Folder 2 present the
		// backup folder becomes Folder 3.
		int n=1;
		while (true) {
			String folderName = "Folder " + Integer.toString(n);
			File folder = new File(Globals.docsFolder(activity)+"/"+folderName);
			if (folder.exists()) {
				n++;
			} else {
				if (folder.mkdirs()) {
					File sourceFolder = new File(sourceProjectsPath + "/" + folderPath);
					// The directory is moved rather than copied, so the unpacked source is used
					// up.
					sourceFolder.renameTo(folder);
				}
				break;
			}
		}
	}
	
	protected void restoreProject(Activity activity, String projectsPath, String folderName, String projectName) {
		// When Document.equalDocuments reports a difference, the project is added under a new
		// name; otherwise the backed-up and existing versions are compared by time.
		if (!Document.equalDocuments(projectsPath+"/"+folderName+"/"+projectName, Globals.docsFolder(activity)+"/"+folderName+"/"+projectName)) {
			copyProject(activity, projectsPath, folderName, projectName);
		} else {
			// get time of document marker file
			String strProject = projectsPath+"/"+folderName+"/"+projectName+Document.DOC_DAT_FNAME;
			File fileProjectDT = new File(strProject + "_dt");
			long projectTime = 0;
			try{
				InputStream is = new FileInputStream(fileProjectDT);
				ByteBuffer buf = ByteBuffer.allocate(8);
				is.read(buf.array(), 0, 8);
				projectTime = buf.getLong();
				is.close();
			}catch(Exception e) {}
			
			// get time of corresponding existing document marker file
			String strOldProject = Globals.docsFolder(activity)+"/"+folderName+"/"+projectName+Document.DOC_DAT_FNAME;
			File fileOldProject = new File(strOldProject);
			long oldProjectTime = fileOldProject.lastModified();
			
			// Only a strictly newer backed-up project replaces the existing one, which is deleted
			// before the copy is moved in.
			if (oldProjectTime < projectTime) {
				Document.delete(activity, folderName, projectName);
				copyProject(activity, projectsPath, folderName, projectName);
			}
		}
	}
	
	private void copyProject(Activity activity, String projectsPath, String folderName, String projectPath) {
		// Scan names count from 0, unlike folders. The first free "Scan n" in the target folder
		// receives the project, and its _dt files are then removed.
		int n=0;
		while (true) {
			String projectName = "Scan " + Integer.toString(n);
			File folder = new File(Globals.docsFolder(activity)+"/"+folderName+"/"+projectName);
			if (folder.exists()) {
				n++;
			} else {
				File sourceProject = new File(projectsPath + "/" + folderName + "/" + projectPath);
				sourceProject.renameTo(folder);
				deleteDateFiles(folder);
				break;
			}
		}
	}
	
	/**
	 * Extracts the entries beneath extractTo. The trailing separator in the base keeps a sibling
	 * such as MDScan2 from passing the prefix test for MDScan.
	 */
	public static final void unzip(InputStream is, File extractTo) throws IOException {
	    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
	    ZipEntry entry;
	    String canonicalBase = extractTo.getCanonicalPath() + File.separator;

	    while ((entry = zis.getNextEntry()) != null) {

	        File file = new File(extractTo, entry.getName());

	        // Skip entries that would land outside the target directory
	        if (!file.getCanonicalPath().startsWith(canonicalBase))
	        	continue;

	        // An existing directory entry needs no further work.
	        if (entry.isDirectory()) {
	        	if (!file.exists())
	        		file.mkdirs();
	        } else {
	            // Parent directories are created on demand because a file entry may arrive before
	            // its directory entry, or with none at all.
	            if (!file.getParentFile().exists())
	                file.getParentFile().mkdirs();

	            BufferedOutputStream out = new BufferedOutputStream(
	                        new FileOutputStream(file));
	            byte[] readBuffer = new byte[8192];
	            try {
	            for (;;) {
	                int bytesIn = zis.read(readBuffer);
	                if (-1 == bytesIn) break;
	                out.write(readBuffer, 0, bytesIn);    
	            }
	            } finally {
	            	out.close();
	            }
	        }
	    }
	    // Closing the zip stream also closes the stream that was passed in.
	    zis.close();
	}

	public void restoreFromSD(final Activity activity) {
		
		String backupFile =	Environment.getExternalStorageDirectory().getPath() + "/" 
				+ backupName + ".zip";
		
		// A backup at the fixed external-storage path is restored directly. Otherwise the user is
		// asked to pick one in a selector filtered to the backup file name.
		if (new File(backupFile).exists()) {
			restoreBackup(activity, backupFile);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity); 
			String message = activity.getString(R.string.select_backup)	+ backupName + ".zip";
			alert.setMessage(message); 
			alert.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					OnHandleFileListener handle = new OnHandleFileListener() {
						public void handleFile(String fileName, boolean dropBox) {
							restoreBackup(activity, fileName);
						}
					};
					String [] filt = {backupName+".zip"};
					new FileSelector(activity, FileOperation.LOAD, handle, filt).show();
				}  
			});  
			alert.show();
		}
		
	}
	
	public void restoreFromDropBox(final Activity activity) {
		ProcessDownloadStream p = new ProcessDownloadStream() {
			public void processDownloadStream(InputStream stream) {
				restoreBackup(activity, stream);
			}
		};
		// The Dropbox copy is looked up at the root under the same file name. The callback hands
		// the downloaded stream to restoreBackup, which closes it when done.
		DropBoxUtils.getInputStream(activity, "/" + backupName + ".zip", p);
	}
}
