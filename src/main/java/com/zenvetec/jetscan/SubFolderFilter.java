/*
 * Filename filter used by FolderStore.listScans to pick scan directories: it accepts a name only
 * when it is a directory inside folderName under the projects directory. The path is built from
 * those two values rather than from dir.
 */
package com.zenvetec.jetscan;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

final class SubFolderFilter
        implements FilenameFilter {
    final Context context;
        final String folderName;

        SubFolderFilter(Context context, String folderName) {
            this.context = context;
            this.folderName = folderName;
        }

        @Override
        public boolean accept(File dir, String filename) {

            File folderFile = new File(DeviceInfo.getProjectsDir(
                    this.context) + "/" + this.folderName + "/" + filename);
            if (folderFile.isDirectory())
                return true;
            return false;
        }
    }
