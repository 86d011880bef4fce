package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Runs on the thread that created it and reports the end of a backup (what 0), its progress
 * (what 1) or its failure (what 2).
 */
class BackupResultHandler extends Handler {
    final BackupManager task;
    final BackupMode mode;
    final Activity activity;

    BackupResultHandler(BackupManager task, BackupMode mode, Activity activity) {
        super();

        this.task = task;
        this.mode = mode;
        this.activity = activity;
    }
    public void handleMessage(Message msg)
    {
        // msg.what == 0 when backup to file is finished
        // msg.what == 1 show progress
        // msg.what == 2 when backup failed or was cancelled
        if(msg.what == 2)
            task.log = "";
        if(msg.what == 0 || msg.what == 2) {
            // The dialog may already be gone with its window, so failures on dismissing it are
            // ignored.
            try { task.progressDialog.dismiss(); } catch (Exception e) {};
            task.progressDialog = null;

            // A cancelled backup clears the log so that neither a result nor an error is shown.
            if(task.cancelled)
                task.log = "";

            // task.log holds the zip path when the backup succeeded; an empty log means failure or
            // cancellation.
            if(task.log.length() != 0) {
                switch(mode) {
                    case BACKUP_STORE: {
                        // for "Store to Backup Folder"
                        Toast toast = Toast.makeText(activity, activity.getString(R.string.backup_store_as) + " " + task.log, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                    case BACKUP_STORE_SEND: {
                        // for "Store and Send"
                        ShareDialog sender = new ShareDialog(task.log, "application/zip", activity, activity.getString(R.string.send_backup_title), "MDScan3Backup");
                    }
                    break;

                    case BACKUP_DROPBOX: {
                        // for DropBox
                        DropBoxUtils.uploadFile(activity, task.log);
                    }
                    break;
                }
            } else {
                if(!task.cancelled) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }

        if(msg.what ==1 ) {
            try {
                // Rounds to the nearest percent, e.g. 3 of 8 items gives 37.5 + 0.5, so 38; a zero
                // count or missing dialog is swallowed.
                int progress = (int)((task.processedCount / (double) task.restoredCount) * 100 + 0.5);
                task.progressDialog.setProgress(progress);
            } catch (Exception e) {};
        }
    }

}
