/*
 * Dialog handler that renames the session, saves it, updates the fragment's title and points the
 * share intent at a PDF cache path derived from the new title.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;

class RenameTitleListener
        implements android.content.DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    final EditText nameInput;

    RenameTitleListener(PagesListFragment fragment, EditText nameInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = nameInput.getText().toString();
        // An empty entry falls back to the platform's untitled string.
        if (title.length() == 0) {
            title = fragment.getActivity().getString(android.R.string.untitled);
        }
        AppSession.getInstance().setTitle(title);
        AppSession.getInstance().save();
        fragment.updateTitle(fragment.getActivity());
        // The path is rebuilt from the safe title, so the shared file name follows the rename; the
        // subject and stream extras are then replaced to match.
        fragment.shareFilePath = AppUtils.getPdfCachePath(fragment.getActivity(), AppSession.getInstance().getSafeTitle());
        File shareFile = new File(fragment.shareFilePath);
        fragment.shareIntent.putExtra("android.intent.extra.SUBJECT", AppSession.getInstance().getTitle());
        fragment.shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(shareFile));
    }
}
