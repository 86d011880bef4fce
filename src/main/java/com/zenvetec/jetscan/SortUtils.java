/*
 * Sorts document names in a folder by page count, last modification, creation time, title or size,
 * then saves the order with Folder.saveSortOrder. Each key has a comparator that looks up both
 * values through Document on every comparison, plus a subclass that negates its result. isSortBy
 * checks adjacent pairs to see whether a list already follows a comparator, and each sortBy method
 * uses that result to choose which comparator to sort with. The comparators are inner classes, so
 * creating them needs a SortUtils instance.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {



    /**
     * Holds the activity and folder that subclasses need for their Document lookups.
     */
    abstract class MyComparator implements Comparator<String> {
        protected Activity activity;
        protected String folder;

        public MyComparator(Activity _activity, String _folder) {
            activity = _activity;
            folder = _folder;
        }
    }


    /**
     * Ignores equal pairs. It returns -1 when every other pair compares as -1, which is the order
     * Collections.sort gives with the same comparator; 1 when every such pair is 1, all items are
     * equal, or the list has fewer than two; and 0 when both signs appear. It relies on compare
     * returning exactly -1, 0 or 1.
     */
    private int isSortBy(ArrayList<String> list, MyComparator comp) {
        int l = list.size();
        if (l >= 2) {
            // 100 means no unequal pair has been seen yet.
            int ret = 100;
            for (int i = 0; i < l-1; i++) {
                int c = comp.compare(list.get(i), list.get(i+1));
                if (c==0) continue; // similar
                // For example, page counts 1,1,3,2 give 0, then -1, then 1 against the stored -1,
                // so the result is 0.
                if (c==1 && ret==-1) return 0; // not strict sort
                if (c==-1 && ret==1) return 0; // not strict sort
                ret = c;
            }
            // all items are equal, assume 1
            if (ret==100) ret = 1;
            return ret;
        } else {
            // any sort
            return 1;
        }

    }



    public class NumPagesComparator extends MyComparator
    {
        public NumPagesComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        /**
         * Fewer pages first.
         */
        public int compare(String str1, String str2) {

            int n1 = Document.getNumPages(activity, folder, str1);
            int n2 = Document.getNumPages(activity, folder, str2);
            return (n1 > n2 ? 1 : n1 < n2 ? -1 : 0);
        }
    }

    /**
     * Negation swaps -1 and 1, so results stay within the -1, 0, 1 values that isSortBy expects.
     */
    public class ReversNumPagesComparator extends NumPagesComparator
    {
        public ReversNumPagesComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {
            return -super.compare(str1, str2);
        }
    }


    void sortByNumPages(Activity activity, String folder, ArrayList<String> list) {
        NumPagesComparator comp = new NumPagesComparator(activity, folder);
        int isSort = isSortBy(list, comp);
        // Mixed or descending lists are sorted ascending. Only a list already in comparator order,
        // isSort 1, is sorted with the reversed comparator, so a second call switches
        // direction.
        if (isSort == 0 || isSort == -1) { // not sorted or in reverse order of the comparator
            // A list already ascending, such as page counts 1,2,3, yields -1 and is sorted again
            // with the same comparator, staying 1,2,3; a mixed list ends up ascending.
            Collections.sort(list, comp);
        } else {
            // Reached for isSort 1: a descending list such as 3,2,1, an all-equal list, or one
            // with fewer than two items. The reversed comparator keeps it descending, and
            // Collections.sort is stable, so equal items keep their order.
            Collections.sort(list, new ReversNumPagesComparator(activity, folder));
        }
        Folder.saveSortOrder(activity, folder, list);
    }



    public class ModifComparator extends MyComparator
    {
        public ModifComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        /**
         * Returns 1 when the first document is older, so sorting with this comparator puts the
         * most recently modified first.
         */
        public int compare(String str1, String str2) {

            Date lastModif1 = Document.getLastModification(activity, folder, str1);
            Date lastModif2 = Document.getLastModification(activity, folder, str2);
            return (lastModif1.getTime() < lastModif2.getTime() ? 1 : lastModif1.getTime() > lastModif2.getTime() ? -1 : 0);
        }
    }

    public class ReversModifComparator extends ModifComparator
    {
        public ReversModifComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {
            return -super.compare(str1, str2);
        }
    }

    /**
     * Runs the modification-order check without sorting: -1 means newest first, 1 means oldest
     * first or undecidable, and 0 means mixed.
     */
    int isSortByModif(Activity activity, String folder, ArrayList<String> list) {
        ModifComparator comp = new ModifComparator(activity, folder);
        return isSortBy(list, comp);
    }


    /**
     * Uses the same choice as sortByNumPages: results 0 and -1 sort newest first, and 1 sorts
     * oldest first.
     */
    void sortByModif(Activity activity, String folder, ArrayList<String> list) {
        ModifComparator comp = new ModifComparator(activity, folder);
        int isSort = isSortBy(list, comp);
        if (isSort == 0 || isSort == -1) { // not sorted or in reverse order of the comparator
            Collections.sort(list, comp);
        } else {
            Collections.sort(list, new ReversModifComparator(activity, folder));
        }
        Folder.saveSortOrder(activity, folder, list);
    }




    public class CreateComparator extends MyComparator
    {
        public CreateComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {

            // Creation times as long values; newer documents come first, as in ModifComparator.
            long lastModif1 = Document.getCreationTime(activity, folder, str1);
            long lastModif2 = Document.getCreationTime(activity, folder, str2);
            return (lastModif1 < lastModif2 ? 1 : lastModif1 > lastModif2 ? -1 : 0);
        }
    }

    public class ReversCreateComparator extends CreateComparator
    {
        public ReversCreateComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {
            return -super.compare(str1, str2);
        }
    }


    void sortByCreate(Activity activity, String folder, ArrayList<String> list) {
        CreateComparator comp = new CreateComparator(activity, folder);
        int isSort = isSortBy(list, comp);
        if (isSort == 0 || isSort == -1) { // not sorted or in reverse order of the comparator
            Collections.sort(list, comp);
        } else {
            Collections.sort(list, new ReversCreateComparator(activity, folder));
        }
        Folder.saveSortOrder(activity, folder, list);
    }




    public class NameComparator extends MyComparator
    {
        public NameComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {

            // Case-insensitive comparison of project titles, so "apple" and "Apple" count as equal
            // and keep their order in a stable sort.
            String s1 = Document.getProjectTitle(activity, folder, str1);
            String s2 = Document.getProjectTitle(activity, folder, str2);
            // isSortBy expects -1, 0 or 1
            return Integer.signum(s1.compareToIgnoreCase(s2));
        }
    }

    public class ReversNameComparator extends NameComparator
    {
        public ReversNameComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {
            return -super.compare(str1, str2);
        }
    }


    void sortByName(Activity activity, String folder, ArrayList<String> list) {
        NameComparator comp = new NameComparator(activity, folder);
        int isSort = isSortBy(list, comp);
        if (isSort == 0 || isSort == -1) { // not sorted or in reverse order of the comparator
            Collections.sort(list, comp);
        } else {
            Collections.sort(list, new ReversNameComparator(activity, folder));
        }
        Folder.saveSortOrder(activity, folder, list);
    }







    public class SizeComparator extends MyComparator
    {
        public SizeComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {

            // Smaller sizes come first; long values avoid overflow for large documents.
            long n1 = Document.getSize(activity, folder, str1);
            long n2 = Document.getSize(activity, folder, str2);
            return (n1 > n2 ? 1 : n1 < n2 ? -1 : 0);
        }
    }

    public class ReversSizeComparator extends SizeComparator
    {
        public ReversSizeComparator(Activity _activity, String _folder) {
            super(_activity, _folder);
        }

        public int compare(String str1, String str2) {
            return -super.compare(str1, str2);
        }
    }

    /**
     * Same choice of comparator as the other sortBy methods, followed by saving the order.
     */
    void sortBySize(Activity activity, String folder, ArrayList<String> list) {
        SizeComparator comp = new SizeComparator(activity, folder);
        int isSort = isSortBy(list, comp);
        if (isSort == 0 || isSort == -1) { // not sorted or in reverse order of the comparator
            Collections.sort(list, comp);
        } else {
            Collections.sort(list, new ReversSizeComparator(activity, folder));
        }
        Folder.saveSortOrder(activity, folder, list);
    }
}
