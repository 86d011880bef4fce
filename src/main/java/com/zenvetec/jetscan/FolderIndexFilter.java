/*
 * Filename filter used by FolderStore.getFolderName: it accepts a name only when it is a directory
 * directly inside the projects directory, building the path from that directory rather than from
 * dir.
 */
package com.zenvetec.jetscan;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

final class FolderIndexFilter
        implements FilenameFilter {
    final Context context;

    FolderIndexFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean accept(File dir, String folderNamePart) {

        File folderFile = new File(DeviceInfo.getProjectsDir(this.context) +
                "/" + folderNamePart);
        if (folderFile.isDirectory())
            return true;
        return false;
    }
}
