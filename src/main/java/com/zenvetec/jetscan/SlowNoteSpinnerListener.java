/*
 * Shows a slow-processing note on devices with fewer than two CPUs when any item past the first is
 * chosen, and clears it when the first item is chosen.
 */
package com.zenvetec.jetscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SlowNoteSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TextView noteView;
    final BatchOptionsDialog2 owner;

    SlowNoteSpinnerListener(BatchOptionsDialog2 owner, TextView view) {
        this.owner = owner;
        noteView = view;
    }

    @Override
    public void onItemSelected(AdapterView p1, View p2, int pos, long id) {
        // The else pairs with the inner if, so on devices with two or more CPUs the note is never
        // touched.
        if (DeviceInfo.getCpuCount() < 2)
            if (pos > 0)
                noteView.setText(R.string.slow_note);
            else noteView.setText("");
    }

    @Override
    public void onNothingSelected(AdapterView p1) {
    }

}
