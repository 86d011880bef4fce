/*
 * When a share target is picked, writes the current session as a PDF to the fragment's share path.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;

class ShareTargetSelectListener
        implements OnShareTargetListener {

    final PagesListFragment fragment;

    final Activity activity;

    ShareTargetSelectListener(PagesListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean handleIntent(ShareActionProvider source, Intent intent) {
        String destination = fragment.shareFilePath;

        // The PDF is written to the path set in RenameTitleListener.
        PDFUtils.saveDocAsPDF(AppSession.getInstance(), activity, destination);

        return false;
    }
}
