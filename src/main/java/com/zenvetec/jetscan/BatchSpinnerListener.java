/*
 * Reacts to spinner selection in the batch options dialog by toggling a checkbox's visibility and,
 * on devices with fewer than two CPUs, swapping the explanatory note text.
 */
package com.zenvetec.jetscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

class BatchSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BatchOptionsDialog owner;
    final CheckBox firstCheckBox;
    final CheckBox noteCheckBox;
    final TextView noteView;

    BatchSpinnerListener(BatchOptionsDialog dialog, CheckBox firstBox, CheckBox noteBox, TextView view) {
        owner = dialog;
        firstCheckBox = firstBox;
        noteCheckBox = noteBox;
        noteView = view;
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Same rule as BatchClickListener: visible when the first box is checked or any position
        // above 0 is chosen, so both listeners keep the box in agreement.
        if (firstCheckBox.isChecked() || (position > 0)) {
            noteCheckBox.setVisibility(View.VISIBLE);
        } else {
            noteCheckBox.setVisibility(View.INVISIBLE);
        }

        // The note changes only on single-core devices; with two or more CPUs it is left
        // untouched, whatever position is chosen.
        if (DeviceInfo.getCpuCount()<2) {
            if (position>0)
                noteView.setText(R.string.slow_note);
            else
                noteView.setText(R.string.batchnote_text);

        }
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
