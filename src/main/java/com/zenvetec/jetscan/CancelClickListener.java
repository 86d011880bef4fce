/*
 * Dialog button handler whose onClick does nothing; it only keeps the DocsFragment it is given.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DocsFragment parent;

    CancelClickListener(DocsFragment frag) {
        this.parent = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
