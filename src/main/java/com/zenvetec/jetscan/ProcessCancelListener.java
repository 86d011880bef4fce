package com.zenvetec.jetscan;

import android.content.DialogInterface;

/**
 * Stop button during processing: sets every page's OCR cancel flag to 1 and sets the stop flag.
 */
class ProcessCancelListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    ProcessCancelListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppSession.getInstance().setOcrCancel(1);
        // The progress handler reads this flag when progress reaches the maximum.
        fragment.stopRequested = true;
    }
}
