/*
 * Comparator over scan directory names that follows a stored order. Names found in sortOrder keep
 * their relative order, and names missing from it sort before every stored name. Two missing names
 * are ordered newest modified date first. For example, with sortOrder [B, C], a new scan A and the
 * list [C, A, B], sorting yields [A, B, C].
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;

final class ScanComparator
        implements Comparator {
    final ArrayList sortOrder;
    final Activity activity;
        final String folderName;

        ScanComparator(ArrayList list, Activity activity, String folderName) {
            this.sortOrder = list;
            this.activity = activity;
            this.folderName = folderName;
        }

        public int compareNames(String a, String b) {
            int indexa = -1;
            int indexb = -1;
            // A null sortOrder leaves both indexes at -1, so every pair falls to the date
            // comparison.
            if (this.sortOrder != null) {
                indexa = this.sortOrder.indexOf(a);
                indexb = this.sortOrder.indexOf(b);
            }

            int ret = 0;

            if (indexa != -1 && indexb != -1) {
                if (indexa < indexb)
                    ret = -1;
                else
                    ret = 1;
            } else if (indexa == -1 && indexb != -1) {
                ret = -1;
            } else if (indexa != -1 && indexb == -1) {
                ret = 1;
            } else {
                // Scans missing from the stored order: newest first
                Date dateA = AppSession.getModifiedDate(this.activity, this.folderName, a);
                Date dateB = AppSession.getModifiedDate(this.activity, this.folderName, b);
                // Modified dates are fetched from AppSession on every such comparison rather than
                // cached.
                if (dateA.getTime() < dateB.getTime())
                    ret = 1;
                else if (dateA.getTime() > dateB.getTime())
                    ret = -1;
                else
                    ret = 0;
            }

            return ret;
        }

        @Override
        public int compare(Object a, Object b) {
            return compareNames((String) a, (String) b);
        }
    }
