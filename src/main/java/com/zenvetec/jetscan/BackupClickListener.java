/*
 * Dialog button handler that flags the hosting activity's back action as up navigation and creates
 * a BackupTask for the DocsFragment's selected documents.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class BackupClickListener implements DialogInterface.OnClickListener {
    final DocsFragment parent;

    BackupClickListener(DocsFragment frag) {
        this.parent = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((BaseToolbarActivity) this.parent.getActivity()).backAsUp = true;

        new BackupTask(this,
                this.parent.getActivity());
    }
}
