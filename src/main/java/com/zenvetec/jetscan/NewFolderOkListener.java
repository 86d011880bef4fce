/*
 * Dialog handler that sets the session title from the text field, saves the session and returns to
 * the page list activity.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class NewFolderOkListener
        implements DialogInterface.OnClickListener {

    final PageFragment fragment;

    final EditText nameInput;

    NewFolderOkListener(PageFragment fragment, EditText nameInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String title = nameInput.getText().toString();
        // An empty entry falls back to the platform's untitled string, so an empty title is never
        // stored.
        if (title.length() == 0) {
            title = fragment.getActivity().getString(android.R.string.untitled);
        }
        AppSession.getInstance().setTitle(title);
        AppSession.getInstance().save();
        Intent intent = new Intent(fragment.getActivity(), PagesListActivity.class);
        // With CLEAR_TOP, an existing page list activity is reused and the activities above it are
        // finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
