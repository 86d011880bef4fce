/*
 * Filename filter used by ExtractThread to keep only directories, each restored as one project
 * folder.
 */
package com.zenvetec.jetscan;

import java.io.File;
import java.io.FilenameFilter;

class ProjectsDirFilter implements FilenameFilter {
    final ExtractThread thread;

    ProjectsDirFilter(ExtractThread thread) {
        super();
        this.thread = thread;
    }

    public boolean accept(File dir, String name) {
        return (new File(dir, name).isDirectory());
    }
}
