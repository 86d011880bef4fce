/*
 * Dialog click handler with an empty onClick, so choosing this button starts no OCR and changes no
 * state.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CancelOcrListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    CancelOcrListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
