package com.galdatec.FileSelector;

/**
 * Callback receiving the path chosen in the file selector.
 */
public interface OnHandleFileListener {

    /**
     * This handle file name string
     */
    public void handleFile(String filePath, boolean newDoc);
}
