package com.galdatec.FileSelector;

import java.io.File;

/**
 * Defines a variety of static facilities to help manage files
 */
public class FileUtils {
    
    /**
     * represents a "*.*" string to allow any file.
     */
    public static final String FILTER_ALLOW_ALL = "*.*";

    /**
     * Filters a file based on extension : filter must start with a "." and file must
     * have the extension specified as last characters.
     * 
     * @param pathName  the file to filter
     * @param filter    the extension used to filter files. Use "*.*" for no filter
     * @return true if the file matches filter
     */
    public static boolean accept(File pathName, String filter) {
        // Directories and the "*.*" filter always pass, so folders stay navigable under any
        // filter.
        boolean res = true;
        
        if (filter.compareTo(FILTER_ALLOW_ALL) != 0 &&
            !pathName.isDirectory()) {
            
            if (filter.startsWith(".")) {
                /*
                 * filtering on extension Ex: .pdf
                 */
                res = false;
                // try to see if the filter is the last chars of the file name
                int index = pathName.getName().lastIndexOf('.');
                if (index != -1) {
                    // found the filter, check if this matches our filter
                    String extension =
                        pathName.getName().substring(index).toLowerCase();
                    if (extension.compareTo(filter.toLowerCase()) == 0) {
                        res = true;
                    }
                }
            } else {
                /*
                 * filtering on full name Ex: toto.pdf
                 */
                if (pathName.getName().compareTo(filter) != 0) {
                    res = false;
                }
            }
        }
        
        return res;
    }
}
