/*
 * Dialog click handler with an empty onClick, so choosing this button creates no split session.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class SplitCancelListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    SplitCancelListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
