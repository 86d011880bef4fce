/*
 * Dialog button handler that sets the task's cancelled flag, which the backup and restore threads
 * check.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener {
    final BackupManager task;

    SkipClickListener(BackupManager task) {
        super();

        this.task = task;
    }

    public void onClick(DialogInterface dialog, int id) {
        task.cancelled = true;
    }
}
