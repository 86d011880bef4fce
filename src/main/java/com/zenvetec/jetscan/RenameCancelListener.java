/*
 * Dialog click handler with an empty onClick, so choosing this button leaves the title unchanged.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class RenameCancelListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    RenameCancelListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
