/*
 * Restores a backup from a zip stream on a worker thread. The stream is unzipped into a cleared
 * mdscan folder in the external cache. Each subdirectory of its .Projects folder is then passed to
 * task.restoreFolder. Message 2 reports an unzip failure or an unreadable .Projects folder.
 * Message 0 reports success, cancellation or, through ExtractErrorHandler, an uncaught exception.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.io.File;
import java.io.InputStream;

class ExtractThread extends Thread {
    final BackupManager task;
    final Activity activity;
    final InputStream stream;

    ExtractThread(BackupManager task, Activity activity, InputStream stream) {
        super();
        this.task = task;
        this.activity = activity;
        this.stream = stream;
    }

    public void run()
    {
        setUncaughtExceptionHandler(new ExtractErrorHandler(this));

        File tempFolder = new File(activity.getExternalCacheDir().getPath(), "mdscan");
        try {
            // copy zip data to cache dir, emptied first so no scan left over from an earlier
            // restore is restored again
            AppUtils.deleteRecursive(tempFolder);
            tempFolder.mkdirs();
            BackupManager.unzip(stream, tempFolder);
        } catch (Exception e) {
            task.progressHandler.sendEmptyMessage(2);
            return;
            }

        //  if was canceled
        if(task.cancelled) {
            task.progressHandler.sendEmptyMessage(0);
            return;
        }

        // copy from cache to Projects folder
        File projectsFolder = new File(tempFolder, ".Projects");
        // list returns null when .Projects is absent or not a directory, which is the case sent as
        // message 2 below.
        String mdprojects[] = projectsFolder.list(new ProjectsDirFilter(this));
        if(mdprojects == null) {
            task.progressHandler.sendEmptyMessage(2);
            return;
        }

        for(String folderName: mdprojects) {
            task.restoreFolder(activity, projectsFolder.getPath(), folderName);
        }
        task.progressHandler.sendEmptyMessage(0);
    }
}
