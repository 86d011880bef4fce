/*
 * Click listener attached to the batch dialog's auto-crop checkbox; the checked state itself is
 * read by BatchStartTask when Start is pressed.
 */
package com.zenvetec.jetscan;

import android.view.View;

class CropCheckListener implements View.OnClickListener {
    final BatchImporter owner;

    CropCheckListener(BatchImporter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
