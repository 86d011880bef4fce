/*
 * Results-dialog button handler that opens the text view through the fragment held by the progress
 * handler.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class ViewTextListener
        implements DialogInterface.OnClickListener {

    final ProcessProgressListener handler;

    ViewTextListener(ProcessProgressListener handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        handler.fragment.openTextView();
    }
}
