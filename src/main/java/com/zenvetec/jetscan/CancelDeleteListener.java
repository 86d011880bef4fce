/*
 * Dialog click handler with an empty onClick, so choosing this button deletes no pages and changes
 * no state.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CancelDeleteListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    CancelDeleteListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
