/*
 * Handles the Load Backup dialog button by opening a file selector limited to MDScan3Backup.zip.
 * The chosen path goes through BackupFileSelectedListener to task.restoreFromFile.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;

class LoadBackupClickListener implements DialogInterface.OnClickListener {
    final BackupManager task;
    final Activity activity;

    LoadBackupClickListener(BackupManager task, Activity activity) {
        super();

        this.task = task;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // "Load Backup"
        BackupFileSelectedListener listener = new BackupFileSelectedListener(this);

        String filters[] = new String[1];
        // The same file name BackupThread writes, so only backups made by this app match.
        filters[0] = "MDScan3Backup.zip";
        FileSelector fs = new FileSelector(activity, FileOperation.LOAD, listener, filters);
        fs.show();
    }
}
