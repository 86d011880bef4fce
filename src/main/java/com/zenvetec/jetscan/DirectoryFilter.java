/*
 * Filename filter that accepts an entry only when it is a directory inside the folder being
 * listed.
 */
package com.zenvetec.jetscan;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter {
    final BackupManager task;

    DirectoryFilter(BackupManager task) {
        super();
        this.task=task;
    }

    public boolean accept(File dir, String name) {
        return (new File(dir, name).isDirectory());
    }
}
