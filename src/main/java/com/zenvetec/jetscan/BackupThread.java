/*
 * Builds the backup zip off the UI thread and reports the outcome through the task's progress
 * handler. task.log holds the zip path as it is built. For BACKUP_STORE it starts at the external
 * storage root, and for any other mode at the app's external cache directory. In both cases
 * /MDScan3Backup.zip is appended. Message 0 reports success, and message 2 reports cancellation or
 * an exception.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

class BackupThread extends Thread {
    final BackupManager task;
    final BackupMode mode;
    final Activity activity;

    BackupThread(BackupManager task, BackupMode mode, Activity activity) {
        super();

        this.task = task;
        this.mode = mode;
        this.activity = activity;
    }

    public void run()
    {
        // Installed before any work, so an exception thrown anywhere in run still ends with
        // message 2.
        setUncaughtExceptionHandler(new BackupErrorHandler(this));

        if(mode == BackupMode.BACKUP_STORE)
            // save to SD for backup store
            task.log = Environment.getExternalStorageDirectory().getPath();
        else
            task.log = activity.getExternalCacheDir().getPath();
        task.appendFileName("/MDScan3Backup.zip");

        // backup folder to zip file
        try {
            File f = new File(task.log);
            // An earlier zip at the same path is deleted first, so the new backup does not build
            // on old contents.
            if(f.exists())
                f.delete();

            task.backupToZip(new File(Preferences.getMdScanDir(activity)), new File(task.log), task.progressHandler);

            if(task.cancelled) {
                task.progressHandler.sendEmptyMessage(2);
                return;
            }
        } catch (Exception e) {
            // A failed zip sends what 2 only, which reports the error.
            task.progressHandler.sendEmptyMessage(2);
            return;
        }

        task.progressHandler.sendEmptyMessage(0);
    }
}
