/*
 * Dialog handler that starts batch image processing and then attaches the activity to the new
 * processor.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    final Activity activity;

    ProcessConfirmListener(PagesListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageProcessor processor = new ImageProcessor();
        // The count passed is the session's number of selected pages at click time; attachActivity
        // is called only after processing has started.
        processor.startBatchProcessing(activity, true, AppSession.getInstance().countSelected());
        processor.attachActivity(activity);
    }
}
