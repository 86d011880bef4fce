/*
 * Click listener that does nothing when clicked; it only holds a reference to its owning
 * BatchOptionsDialog2.
 */
package com.zenvetec.jetscan;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final BatchOptionsDialog2 owner;
    NoOpClickListener(BatchOptionsDialog2 owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View p1) {
    }

}
