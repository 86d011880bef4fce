/*
 * Records each tick or untick in the multi-choice OCR language dialog into the checked array,
 * indexed by the item's position in the dialog.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class OcrLanguageChoiceListener
        implements DialogInterface.OnMultiChoiceClickListener {

    final PagesListFragment fragment;

    final boolean[] checked;

    OcrLanguageChoiceListener(PagesListFragment fragment, boolean[] checked) {
        this.fragment = fragment;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
