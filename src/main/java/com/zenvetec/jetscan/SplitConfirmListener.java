/*
 * Dialog handler that holds the title field and a target session for SaveTask, and creates that
 * task on click.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.EditText;

class SplitConfirmListener
        implements DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    final EditText nameInput;

    /**
     * Destination session that SaveTask fills with the selected pages and then installs as the
     * current session.
     */
    final AppSession pages;

    SplitConfirmListener(PagesListFragment fragment, EditText nameInput, AppSession pages) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.pages = pages;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        new SaveTask(this, fragment.getActivity());
    }
}
