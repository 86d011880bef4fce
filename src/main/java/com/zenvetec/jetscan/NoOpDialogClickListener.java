/*
 * A dialog click listener whose onClick does nothing, so the button only closes the dialog; the
 * stored fragment is never read.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final FoldersFragment folders;

    NoOpDialogClickListener(FoldersFragment dlg) {
        this.folders = dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
