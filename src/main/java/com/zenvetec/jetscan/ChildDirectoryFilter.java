/*
 * Filename filter that accepts a name only when parentPath + "/" + name is a directory; the path
 * is built from parentPath, not from dir.
 */
package com.zenvetec.jetscan;

import java.io.File;
import java.io.FilenameFilter;

final class ChildDirectoryFilter
        implements FilenameFilter {
    final String parentPath;

    ChildDirectoryFilter(String parent) {
        this.parentPath = parent;
    }

    @Override
    public boolean accept(File dir, String filename) {
        File f = new File(this.parentPath + "/" + filename);
        return f.isDirectory();
    }
}
