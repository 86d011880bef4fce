/*
 * Dialog button handler whose click does nothing; it only keeps the FoldersFragment passed to its
 * constructor.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class DismissFolderClickListener implements DialogInterface.OnClickListener {
    final FoldersFragment listener;

    DismissFolderClickListener(FoldersFragment onFolderClickListener) {
        this.listener = onFolderClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
