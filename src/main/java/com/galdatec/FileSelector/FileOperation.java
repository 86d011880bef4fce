package com.galdatec.FileSelector;

/**
 * Represents the possible operations to be done.
 */
public enum FileOperation {
    /**
     * Select a folder to save a file
     */
    SAVE,
    /**
     * Select an existing file to load
     */
    LOAD,
    
    /**
     * Select a folder to save app data files
     */
    FOLDER_SAVE_DATA,
    
    /**
     * Select a folder to save app Pdf files
     */
    FOLDER_SAVE_PDF,
    
    /**
     * Select a folder to save app Image files
     */
    FOLDER_SAVE_IMG
}
