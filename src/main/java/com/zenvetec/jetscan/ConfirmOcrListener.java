/*
 * Builds the OCR language setting from the languages ticked in a multi-choice dialog, stores it as
 * a preference and starts processing.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class ConfirmOcrListener
        implements DialogInterface.OnClickListener {

    final PagesListFragment fragment;

    final int count;

    final boolean[] checked;

    final CharSequence[] items;

    ConfirmOcrListener(PagesListFragment fragment, int count, boolean[] checked, CharSequence[] items) {
        this.fragment = fragment;
        this.count = count;
        this.checked = checked;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String ocrLanguage = "";
        // Joins the labels of checked items with '+'; e.g. checked {true,false,true} over items
        // {a,b,c} gives "a+c".
        for (int index = 0; index < count; index++) {
            if (checked[index]) {
                if (ocrLanguage.length() != 0) {
                    ocrLanguage += "+";
                }
                ocrLanguage += items[index];
            }
        }
        // With nothing ticked the string stays empty, and neither the preference nor processing is
        // touched.
        if (ocrLanguage.length() > 0) {
            Preferences.setOcrLanguage(fragment.getActivity(), ocrLanguage);
            fragment.startProcessing();
        }
    }
}
