/*
 * Handler that drives the OCR progress dialog from integer messages: a non-negative what value is
 * the progress, and a negative one dismisses the dialog. When progress reaches the dialog's
 * maximum, the timer is cancelled. Unless a stop was requested, a results dialog then shows the
 * processed pages and the average progress, with a button to view the text. After a stop, the
 * session pages are refreshed instead.
 */
package com.zenvetec.jetscan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;

class ProcessProgressListener
        extends Handler {

    final PagesListFragment fragment;

    final ProgressDialog progressDialog;

    final Timer timer;

    ProcessProgressListener(PagesListFragment fragment, ProgressDialog progressDialog, Timer timer) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 0) {
            try {
                progressDialog.setProgress(msg.what);

                String incommingEntitiesPrefix = fragment.getActivity().getString(R.string.processing);
                // The word count in brackets is read again from the session on every message.
                String incommingEntitiesName = "(" + Integer.toString(AppSession.getInstance().getTotalWordCount()) + ")";

                progressDialog.setMessage(incommingEntitiesPrefix + incommingEntitiesName);
                if (msg.what == progressDialog.getMax()) {
                    timer.cancel();
                    if (fragment.stopRequested == false) {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.getActivity());

                        builder2.setTitle(R.string.ocr_result_title);
                        builder2.setMessage(String.format(
                                fragment.getActivity().getString(R.string.ocr_results),
                                fragment.processedPages,
                                (int) (fragment.processingProgress / AppSession.getInstance().countPages())));
                        builder2.setPositiveButton(R.string.view_as_text, new ViewTextListener(this));
                        builder2.show();
                    } else {
                        AppSession.getInstance().refreshPages();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
