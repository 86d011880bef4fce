/*
 * Updates the batch dialog's note as the preset spinner changes, only on devices reporting fewer
 * than two CPUs. There, a non-zero preset shows slow_note and makes the note visible, while preset
 * 0 switches the text back to batchnote_text.
 */
package com.zenvetec.jetscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class PresetSelectionListener implements AdapterView.OnItemSelectedListener {
    final BatchImporter owner;
    final TextView noteView;

    PresetSelectionListener(BatchImporter owner, TextView noteView) {
        this.owner = owner;
        this.noteView = noteView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        if (DeviceInfo.getCpuCount() < 2) {
            if (position > 0) {
                noteView.setText(R.string.slow_note);
                noteView.setVisibility(View.VISIBLE);
            } else {
                // Visibility is left unchanged here, so a note that BatchImporter hid at preset 0
                // stays hidden, and one made visible earlier keeps showing with the default text.
                noteView.setText(R.string.batchnote_text);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
