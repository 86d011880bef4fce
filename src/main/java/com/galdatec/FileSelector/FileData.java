package com.galdatec.FileSelector;

/**
 * One row of the file selector list: a name and its type (0 the parent entry "../", 1 a folder,
 * 2 a file). Rows sort by type, then by name ignoring case, so "../" comes first, then folders,
 * then files.
 */
public class FileData implements Comparable<FileData> {

    private final String mFileName;
    private final int mFileType;

    public FileData(String fileName, int fileType) {
        mFileName = fileName;
        mFileType = fileType;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getFileType() {
        return mFileType;
    }

    @Override
    public int compareTo(FileData other) {
        if (mFileType != other.mFileType)
            return mFileType < other.mFileType ? -1 : 1;
        return mFileName.compareToIgnoreCase(other.mFileName);
    }
}
