package com.zenvetec.jetscan;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Tool class to manage the signature files.
 */
public class SignatureFiles {

  /**
   * Returns the first unused name for a signature file.
   */
  public static String newSignatureFileName(Activity activity) {
    String[] signs = activity.fileList();
    ArrayList<String> fileNames = new ArrayList<String>();
    for (String file : signs) {
      fileNames.add(file);
    }

    // Tries sign_1.png, sign_2.png and so on, returning the first name not already in the file
    // list.
    int num = 1;
    String outFile;
    do {
      outFile = "sign_" + Integer.toString(num) + ".png";
      ++num;
    } while (fileNames.indexOf(outFile) != -1);

    return outFile;
  }

  /**
   * Returns the number of available signature files.
   */
  public static int countSignatureFiles(Activity activity) {
    int count = 0;

    String[] signs = activity.fileList();
    for (String file : signs) {
      // Counts every file whose name starts with "sign_", whatever its extension.
      if (file.indexOf("sign_") == 0)
        ++count;
    }

    return count;
  }

  /**
   * Changes the current signature preference to the next available signature file.
   */
  public static void selectNextSignature(Activity activity) {
    String curSign = Preferences.getCurSignature(activity);

    String[] signs = activity.fileList();
    int size = signs.length;
    ArrayList<String> fileNames = new ArrayList<String>();
    for (int i = 0; i < size; ++i) {
      if (signs[i].indexOf("sign_") == 0) {
        fileNames.add(signs[i]);
      }
    }

    int index = fileNames.indexOf(curSign);
    // An unknown or missing current name is treated as index 0, so the next step picks the second
    // file, or the first if only one exists.
    if (index == -1)
      index = 0;

    int count = fileNames.size();
    if (count != 0) {
      ++index;
      // Wraps around to the first file after the last. For 3 files, index 2 becomes 3, which is
      // more than 2, so it returns to 0.
      if (index > --count)
        index = 0;

      Preferences.setCurSignature(activity, fileNames.get(index));
    }
  }

}
