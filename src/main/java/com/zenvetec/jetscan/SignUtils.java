/*
 * Manages signature image files in the Activity's private file storage, which are recognised by
 * the "sign_" name prefix. newSignFileName picks the lowest unused sign_N.png, numSigns counts the
 * prefixed files, and nextSign moves the current signature saved in Prefs on to the next prefixed
 * file.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.util.ArrayList;

public class SignUtils {
    private static final String signPref = "sign_";
    public static String newSignFileName(Activity activity) {
        // get list of existing signs
        String[] list = activity.fileList();

        final ArrayList<String> la = new ArrayList<String>();

        for (String filename : list) {
            la.add(filename);
        }

        // Counts up from 1 until a name is free. If sign_1.png and sign_2.png exist it returns
        // sign_3.png; if only sign_2.png exists it returns sign_1.png, reusing the gap.
        int n=1;
        String ret;
        do {
            ret = signPref + Integer.toString(n) + ".png";
            n++;
        } while (la.indexOf(ret) != -1);

        return ret;
    }

    public static int numSigns(Activity activity) {
        String[] list = activity.fileList();
        int ret = 0;

        for (String filename : list) {
            if (filename.indexOf(signPref) == 0) {
                ret++;
            }
        }
        return ret;
    }

    public static void nextSign(Activity activity) {
        String cur = Prefs.getCurSignature(activity);
        // get list of existing signs
        String[] list = activity.fileList();

        final ArrayList<String> la = new ArrayList<String>();

        for (String filename : list) {
            if (filename.indexOf(signPref)==0) la.add(filename);
        }
        // Files come in fileList order, wrapping from the last back to index 0. A current name
        // that is not found counts as index 0 before the step, so it lands on index 1, or on index
        // 0 when only one file exists.
        int n = la.indexOf(cur);
        if (n==-1) n=0;

        int l = la.size();
        if (l==0) return;
        n++;
        if (n>l-1) n = 0;
        cur = la.get(n);

        Prefs.setCurSignature(activity, cur);
    }

}
