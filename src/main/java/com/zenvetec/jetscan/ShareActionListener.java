/*
 * When a share target is chosen, writes the whole session document as a PDF to the fragment's
 * sharePath, the file the share intent's stream points at, then returns false.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;

class ShareActionListener implements OnShareTargetListener {

    final PageFragment fragment;
    final Activity activity;

    ShareActionListener(PageFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean handleIntent(ShareActionProvider source, Intent intent) {
        PDFUtils.saveDocAsPDF(
                AppSession.getInstance(),
                activity,
                fragment.sharePath);
        return false;
    }
}
