/*
 * Static helpers that treat each subdirectory of the documents folder as a folder, and each
 * subdirectory of a folder as a document. A folder's display name is kept in its folder.dat file.
 * A document order is kept in sort.dat, serialized as an ArrayList of names, either at the
 * documents root for the all-folders view or inside the folder. sortProjects reads that order
 * back, merges in new entries and writes the result out again.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Folder {

	static void setFolderName(Context context, String folder, String name) {
        Utils.writeStringToFile(name, Globals.docsFolder(context) + "/" + folder + "/folder.dat");
	}

	static String getFolderName(Context context, String folder) {
		String ret = Utils.readStringFromFile(Globals.docsFolder(context) + "/" + folder + "/folder.dat");
		// When the stored name is empty, the folder's directory name is shown instead.
		return ret.length()!=0 ? ret:folder;
	}


    /**
     * Only directories count as folders; plain files in the documents folder are skipped. An
     * unreadable listing gives an empty list.
     */
    static ArrayList<String> allFolders(final Context context) {

        // construction of the file filter
        FilenameFilter fifi = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File dirr = new File(Globals.docsFolder(context) + "/" + name);
                return dirr.isDirectory();
            }
        };

        // listing all subdirectories of the documents folder
        File dr = new File(Globals.docsFolder(context));
        ArrayList<String> ret = new ArrayList<String>();
        String [] s = dr.list(fifi);
        if (s!=null) {
            int nf = s.length;
            for (int i=0; i<nf; i++) {
                ret.add(s[i]);
            }
        }
        return ret;
    }

    /**
     * Each subdirectory of the folder is one document.
     */
    static ArrayList<String> docs(final Context context, final String folder) {

        // construction of the file filter
        FilenameFilter fifi = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File dirr = new File(Globals.docsFolder(context) + "/" + folder + "/" + name);
                return dirr.isDirectory();
            }
        };

        // listing all subdirectories of the folder
        File dr = new File(Globals.docsFolder(context) + "/" + folder);
        String [] s = dr.list(fifi);
        ArrayList<String> ret = new ArrayList<String>();
        if (s!=null) {
            int nf = s.length;
            for (int i=0; i<nf; i++) {
                ret.add(s[i]);
            }
        }
        return ret;
    }

    // note: result folder/doc
    static ArrayList<String> allDocs(final Context context) {
        ArrayList<String> folders = allFolders(context);
        int nFolders = folders.size();
        ArrayList<String> ret = new ArrayList<String>();
        for (int i=0; i<nFolders; i++) {
            ArrayList<String> docs = docs(context, folders.get(i));
            for (int d=0; d<docs.size(); d++) {
                ret.add(folders.get(i) + "/" + docs.get(d));
            }

        }
        return ret;
    }

    /**
     * Returns null when sort.dat is missing or can't be read as a serialized list, and callers
     * treat null as no saved order.
     */
    private static ArrayList<String> loadSortOrder(Context context, String folder) {

        String fname;
        if(folder == null || folder.length() == 0)
            fname = Globals.docsFolder(context) + "/";
        else
            fname = Globals.docsFolder(context) + "/" + folder + "/" ;

        File f = new File(fname + "sort.dat");
        if(!f.exists()) return null;

        ArrayList<String> result = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            ObjectInputStream s = new ObjectInputStream(fis);
            result = (ArrayList<String>) s.readObject();
            s.close();
        } catch (Exception e) {
            if (fis != null) {
                try { fis.close(); } catch (Exception e2) { }
            }
            return null;
        }

        return result;
    }

    /**
     * A null or empty folder saves the order at the documents root, which is the file the
     * all-folders view reads.
     */
    public static void saveSortOrder(Context context, String folder, ArrayList<String> mList){
        String fname;
        if(folder == null || folder.length() == 0)
            fname = Globals.docsFolder(context) + "/";
        else
            fname = Globals.docsFolder(context) + "/" + folder + "/" ;

        final File f = new File(fname + "sort.dat");
        try {
            ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream(f));
            s.writeObject(mList);
            s.close();
        } catch (Exception e){ }

    }

    /**
     * Names found in the saved order keep their relative order. Names not found sort before all
     * saved ones, newest modification first. Example: saved [B,A] with new C and D, where D is
     * newer, gives [D,C,B,A]. The merged order is then saved, so the new names become part of it.
     */
    public static void sortProjects(final Activity context, final String folder, ArrayList<String> mList) {
        final ArrayList<String> sortList = loadSortOrder(context, folder);

        Comparator<String> comparator = new Comparator<String>(){
            public int compare(String file1, String file2) {

                int index1 = -1;
                int index2 = -1;

                if(sortList != null) {
                    index1 = sortList.indexOf(file1);
                    index2 = sortList.indexOf(file2);
                }

                if(index1 != -1 && index2 != -1) {
                    if(index1 < index2) return -1;
                    else return 1;
                }

                if(index1 == -1 && index2 != -1)
                    return -1;

                if(index1 != -1 && index2 == -1)
                    return 1;

                // Reached only when neither name has a saved position, or when both compare as the
                // same name.
                Date d1 = Document.getLastModification(context, folder, file1);
                Date d2 = Document.getLastModification(context, folder, file2);

                if(d1.getTime() < d2.getTime()) return 1;
                if(d1.getTime() > d2.getTime()) return -1;

                return 0;
            }
        };

        Collections.sort(mList, comparator);

        Folder.saveSortOrder(context, folder, mList);
    }

	/**
	 * folder here is a full path, not a name relative to the documents folder; a missing icon.png
	 * gives null.
	 */
	static Bitmap getFolderIcon(Context context, String folder) {
		String fname = folder + "/" + "icon.png";
		File f = new File(fname);
		if(f.exists())
    		return BitmapFactory.decodeFile(fname);
		else
			return null;
	}

	static Bitmap getAllFolderIcon(Context context) {
		return getFolderIcon(context, Globals.docsFolder(context));
	}

    /**
     * Uses the same directory filter as allFolders. An out-of-range pos throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String folderFromPosition(final Context context, int pos) {
        // construction of the file filter
        FilenameFilter fifi = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File dirr = new File(Globals.docsFolder(context) + "/" + name);
                return dirr.isDirectory();
            }
        };

        // listing all subdirectories of the documents folder
        File dr = new File(Globals.docsFolder(context));
        String [] s = dr.list(fifi);
        if (s==null) {
            return null;
        }

        return s[pos];
    }


    /**
     * Tries "Custom folder 1", then 2 and so on, and returns the first name with no existing path.
     * Example: if 1 and 2 exist, it returns "Custom folder 3".
     */
    public static String newFolderName(Context context) {

        int id = 1;
        while(true) {
            String folder = "Custom folder " + Integer.toString(id);

            String path = Globals.docsFolder(context) + "/" + folder;
            File f = new File(path);
            if(f.exists()) {
                id++;
                continue;
            }

            return folder;
        }
    }

    public static void createFolder(Context context, String folder, String folderName) {
        String path = Globals.docsFolder(context) + "/" +  folder;
        File d = new File(path);
        // The display name is written only when mkdirs creates the directory, so an existing
        // folder keeps its current name.
        if (d.mkdirs())
            Folder.setFolderName(context, folder, folderName);
    }

    /**
     * Counts only subdirectories, that is documents, so plain files such as folder.dat don't make
     * a folder non-empty. A missing directory also counts as empty.
     */
    public static boolean isFolderEmpty(final Context context, final String folder) {
        String path = Globals.docsFolder(context) + "/" + folder;
        File d = new File(path);

        // construction of the file filter
        FilenameFilter fifi = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File dirr = new File(path + "/" + name);
                return dirr.isDirectory();
            }
        };
        String [] s = d.list(fifi);

        return s == null || s.length == 0;
    }

    public static void delete(Context context, String folder) {
        Utils.deleteFolder(Globals.docsFolder(context) + "/" + folder);
    }

    /**
     * Compares the stored folder.dat names, not the paths. The result is false unless both paths
     * exist.
     */
    public static boolean equalFolders(String path1, String path2) {
        boolean ret = false;
        if (new File(path1).exists() && new File(path2).exists()) {
            String s1 = Utils.readStringFromFile(path1 + "/folder.dat");
            String s2 = Utils.readStringFromFile(path2 + "/folder.dat");
            if(s1.compareTo(s2) == 0) ret = true;
        }
        return ret;
    }
}
