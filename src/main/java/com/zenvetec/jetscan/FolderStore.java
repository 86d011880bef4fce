/*
 * File-system store for the scan library, rooted at the projects directory from DeviceInfo. Each
 * direct subdirectory there is a folder and each directory inside a folder is a scan. A folder may
 * also hold folder.dat with its display label, icon.png, and sort.dat with a serialized scan
 * order; the root may hold its own icon.png and sort.dat. Listings build paths as root + "/" +
 * name and filter for directories, so plain files never appear. sortScans ties these together: it
 * reads the stored order, sorts with ScanComparator and writes the result back.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class FolderStore {

    /**
     * pos indexes the File.list result, whose order Java does not guarantee, and a pos outside 0
     * to length-1 throws ArrayIndexOutOfBoundsException. The method returns null when the projects
     * directory cannot be listed.
     */
    public static String getFolderName(Context context, int pos) {
        FolderIndexFilter filter = new FolderIndexFilter(context);

        String folderPath = DeviceInfo.getProjectsDir(context);
        File dir = new File(folderPath);
        String[] list = dir.list(filter);
        if (list == null) return null;
        return list[pos];
    }

    /**
     * Returns an empty list, not null, when the projects directory is missing or cannot be listed.
     */
    static ArrayList listFolders(Context context) {
        FolderFilter filter = new FolderFilter(context);

        String folderPath = DeviceInfo.getProjectsDir(context);
        File dir = new File(folderPath);
        ArrayList folders = new ArrayList();
        String[] list = dir.list(filter);
        if (list != null) {
            for (String folderName : list)
                folders.add(folderName);
        }
        return folders;
    }

    /**
     * Same rule one level down: the names are scan directories inside the folder, relative to it,
     * and the list is empty when the folder cannot be listed.
     */
    static ArrayList listScans(Context context, String folderName) {

        SubFolderFilter filter = new SubFolderFilter(context, folderName);

        String folderPath = DeviceInfo.getProjectsDir(context) + "/" + folderName;
        File dir = new File(folderPath);
        String[] list = dir.list(filter);
        ArrayList scans = new ArrayList();
        if (list != null) {
            for (String folderName2 : list) {
                scans.add(folderName2);
            }
        }

        return scans;
    }

    /**
     * Entries are "folder/scan" paths, for example "Work/scan1", grouped folder by folder in
     * listing order.
     */
    static ArrayList listAllScans(Context context) {
        ArrayList folders = listFolders(context);
        int folderSize = folders.size();
        ArrayList scans = new ArrayList();
        for (int i = 0; i < folderSize; ++i) {
            ArrayList scans1 = listScans(context, (String) folders.get(i));
            for (int j = 0; j < scans1.size(); ++j) {
                scans.add((String) folders.get(i) + "/" + (String) scans1.get(j));
            }
        }
        return scans;
    }

    public static void createFolder(Context context, String folderName, String name) {
        String folderPath = DeviceInfo.getProjectsDir(context) + "/" + folderName;
        File dir = new File(folderPath);
        // mkdirs returns false when the directory already exists or cannot be made; in both cases
        // no label is written.
        boolean success = dir.mkdirs();
        if (success)
            writeFolderLabel(context, folderName, name);
    }

    static String readFolderLabel(Context context, String folderName) {
        String path = DeviceInfo.getProjectsDir(context) + "/" + folderName + "/folder.dat";
        String folderLabel = AppUtils.readTextFile(path);
        // An empty folder.dat text falls back to the directory name, for example "Custom folder
        // 2".
        if (folderLabel.length() == 0)
            folderLabel = folderName;
        return folderLabel;
    }

    static void writeFolderLabel(Context context, String folderName, String folderLabel) {
        String path = DeviceInfo.getProjectsDir(context) + "/" + folderName + "/folder.dat";
        AppUtils.writeTextFile(folderLabel, path);
    }

    /**
     * Tries "Custom folder 1", "Custom folder 2" and so on, and returns the first name whose path
     * does not exist; it does not create the directory.
     */
    public static String newFolderName(Context context) {
        int i = 1;
        String folderName = null;
        for (; ; ) {
            folderName = "Custom folder " + Integer.toString(i);
            String folderPath = DeviceInfo.getProjectsDir(context) + "/" + folderName;
            File dir = new File(folderPath);
            if (dir.exists() == false) {
                break;
            }
            ++i;
        }
        return folderName;
    }

    static Bitmap loadFolderIcon(Context context) {
        String folderPath = DeviceInfo.getProjectsDir(context);
        Bitmap folderIcon = loadIcon(context, folderPath);
        return folderIcon;
    }

    /**
     * Returns null when icon.png is absent; BitmapFactory.decodeFile also returns null for a file
     * it cannot decode.
     */
    static Bitmap loadIcon(Context context, String folderPath) {
        String iconPath = folderPath + "/icon.png";
        File file = new File(iconPath);
        if (file.exists()) {

            Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);

            return iconBitmap;
        } else {
            return null;
        }
    }

    /**
     * Compares the folder.dat texts of two existing paths, not the paths themselves, so two
     * different folders with equal labels count as the same. If either path is missing the result
     * is false.
     */
    public static boolean isSameFolder(String header, String folderPath) {
        boolean isSame = false;

        File check = new File(header);
        if (check.exists()) {
            check = new File(folderPath);
            if (check.exists()) {
                String label = AppUtils.readTextFile(header + "/folder.dat");
                String label2 = AppUtils.readTextFile(folderPath + "/folder.dat");
                if (label.compareTo(label2) == 0)
                    isSame = true;
            }
        }
        return isSame;
    }


    /**
     * Counts only child directories, so a folder holding nothing but folder.dat, icon.png or
     * sort.dat is empty. A missing folder is empty too.
     */
    public static boolean isFolderEmpty(Context context, String folderName) {
        String folderPath = DeviceInfo.getProjectsDir(context) + "/" + folderName;
        File dir = new File(folderPath);
        String[] list = dir.list(new ChildDirectoryFilter(folderPath));
        return (list == null || list.length == 0);
    }

    public static void deleteFolder(Context context, String folderName) {
        String folderPath = DeviceInfo.getProjectsDir(context) + "/" + folderName;
        AppUtils.deleteFile(folderPath);
    }

    /**
     * A null or empty folderName selects sort.dat at the projects root. The method returns null
     * when the file is missing or any read or cast fails, which ScanComparator treats as no stored
     * order.
     */
    private static ArrayList readSortOrder(Context context, String folderName) {
        ArrayList sortOrder = null;

        StringBuilder path = new StringBuilder();

        if (folderName == null || folderName.length() == 0) {
            path.append(DeviceInfo.getProjectsDir(context)).append("/");
        } else {
            path.append(DeviceInfo.getProjectsDir(context)).append("/").append(folderName)
                    .append("/");
        }
        File sortFile = new File(path.toString() + "sort.dat");
        try {
            if (sortFile.exists()) {
                FileInputStream fileInput = new FileInputStream(sortFile);
                try {
                    ObjectInputStream input = new ObjectInputStream(fileInput);
                    ArrayList read = (ArrayList) input.readObject();
                    input.close();
                    sortOrder = read;
                } finally {
                    fileInput.close();
                }
            }
        } catch (Exception any) {
        }
        return sortOrder;
    }

    /**
     * Uses the same path rule as readSortOrder and Java serialization; any exception is swallowed
     * and nothing reports it to the caller.
     */
    public static void writeSortOrder(Context context, String folderName, ArrayList sortOrder) {
        StringBuilder path = new StringBuilder();
        if (folderName == null || folderName.length() == 0) {
            path.append(DeviceInfo.getProjectsDir(context)).append("/");
        } else {
            path.append(DeviceInfo.getProjectsDir(context)).append("/").append(folderName)
                    .append("/");
        }
        File sortFile = new File(path.toString() + "sort.dat");
        try {
            ObjectOutputStream output = new ObjectOutputStream(
                    new FileOutputStream(sortFile));
            output.writeObject(sortOrder);
            output.close();
        } catch (Exception any) {
        }
    }


    /**
     * Sorts scans in place and then saves that list as the new order, so scans added since the
     * last call become part of the stored order.
     */
    public static void sortScans(Activity activity, String folderName, ArrayList scans) {
        ArrayList sortOrder = FolderStore.readSortOrder(activity, folderName);

        // With no stored order every scan is missing from it, so the whole list ends up newest
        // modified first.
        Collections.sort(scans, new ScanComparator(sortOrder, activity, folderName));

        writeSortOrder(activity, folderName, scans);
    }
}
