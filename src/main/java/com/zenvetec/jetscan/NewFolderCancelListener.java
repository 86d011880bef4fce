/*
 * Dialog handler that saves the session without changing its title and returns to the page list
 * activity.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.content.Intent;

class NewFolderCancelListener
        implements DialogInterface.OnClickListener {

    final PageFragment fragment;

    NewFolderCancelListener(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppSession.getInstance().save();
        Intent intent = new Intent(fragment.getActivity(), PagesListActivity.class);
        // With CLEAR_TOP, an already running page list activity is reused and the activities above
        // it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
