/*
 * Dialog button handler with an empty onClick; the DocsFragment passed in is only stored.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DocsFragment parent;

    DismissClickListener(DocsFragment frag) {
        this.parent = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
