/*
 * Shows or hides a dependent checkbox in the batch options dialog whenever a watched view is
 * clicked, based on the current state of a checkbox and a spinner.
 */
package com.zenvetec.jetscan;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class BatchClickListener implements View.OnClickListener {
    final BatchOptionsDialog owner;
    final CheckBox enableCheckBox;
    final Spinner modeSpinner;
    final CheckBox targetCheckBox;

    BatchClickListener(BatchOptionsDialog dialog, CheckBox enableBox, Spinner spinner, CheckBox targetBox) {
        owner = dialog;
        enableCheckBox = enableBox;
        modeSpinner = spinner;
        targetCheckBox = targetBox;
    }

    public void onClick(View v) {
        // The target is shown when either control is active, for example an unchecked box with
        // spinner position 2 still shows it; only an unchecked box with position 0 hides it.
        if ((enableCheckBox.isChecked())
                || (modeSpinner.getSelectedItemPosition() > 0)) {
            targetCheckBox.setVisibility(View.VISIBLE);
        } else {
            targetCheckBox.setVisibility(View.INVISIBLE);
        }
    }
}
