/*
 * Filename filter that accepts a name only when it is a directory directly inside the projects
 * directory from DeviceInfo; the path is built from that directory rather than from dir.
 */
package com.zenvetec.jetscan;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

final class FolderFilter
        implements FilenameFilter {
    final Context context;

    FolderFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean accept(File dir, String filename) {

        File folderFile = new File(DeviceInfo.getProjectsDir(this.context) + "/" + filename);
        if (folderFile.isDirectory())
            return true;
        return false;
    }
}
