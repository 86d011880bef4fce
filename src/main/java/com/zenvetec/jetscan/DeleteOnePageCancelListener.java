/*
 * Dialog click handler with an empty onClick, so choosing this button deletes no page and leaves
 * the list as it is.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class DeleteOnePageCancelListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    DeleteOnePageCancelListener(PagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
