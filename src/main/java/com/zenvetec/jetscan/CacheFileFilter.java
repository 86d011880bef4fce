package com.zenvetec.jetscan;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the cached exports: names that hold ".jpg" or ".pdf" anywhere.
 */
class CacheFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return name.contains(".jpg") || name.contains(".pdf");
    }
}
