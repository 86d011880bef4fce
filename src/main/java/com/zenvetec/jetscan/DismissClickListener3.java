/*
 * Cancel-button handler for PageFragment's save-image dialog: it only dismisses the dialog it was
 * given and leaves the fragment untouched.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.View;

class DismissClickListener3 implements View.OnClickListener {

    final PageFragment fragment;
    final Dialog dialog;

    DismissClickListener3(PageFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
