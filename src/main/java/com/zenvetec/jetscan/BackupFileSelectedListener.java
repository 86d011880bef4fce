/*
 * Receives the path chosen in the load-backup file selector and passes it, with the owner's
 * activity, to task.restoreFromFile.
 */
package com.zenvetec.jetscan;

import com.galdatec.FileSelector.OnHandleFileListener;

class BackupFileSelectedListener implements OnHandleFileListener {
    final LoadBackupClickListener owner;


    BackupFileSelectedListener(LoadBackupClickListener owner) {
        super();
        this.owner = owner;
    }

    public void handleFile(String filePath, boolean unused) {
        owner.task.restoreFromFile(owner.activity, filePath);
    }

}
