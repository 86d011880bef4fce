/*
 * Dialog handler that clears the session's page selection when clicked.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class ProcessCancelConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    ProcessCancelConfirmListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSession.getInstance().clearSelection();
    }
}
