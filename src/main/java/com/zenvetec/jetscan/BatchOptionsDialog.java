/*
 * Shows the batch-processing options dialog, prefilled from the saved auto-crop, preset and
 * spy-mode preferences, and wires its controls together. The screen orientation stays locked from
 * construction until BatchDialog.onStop. The spinner and auto-crop listeners update the delay
 * checkbox and the note. The start button's ExportConfirmListener receives every control plus the
 * save path.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class BatchOptionsDialog {

    public BatchOptionsDialog(final Activity activity, final String savePath) {
        // Locked before the dialog exists; BatchDialog.onStop is where it is released.
        AppUtils.lockOrientation(activity);

        final boolean autoCrop_ = Preferences.getBatchAutoCrop(activity);
        final int preset_ = Preferences.getBatchPreset(activity);
        final boolean batchSpyMode_ = Preferences.getBatchSpyMode(activity);
		
        final BatchDialog dialog = new BatchDialog(this, activity, activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.batchoptions);

        final Spinner processas_spinner = (Spinner) dialog.findViewById(R.id.processas_spinner);

        final CheckBox checkbox1 = (CheckBox) dialog.findViewById(R.id.autocrop);
        checkbox1.setChecked(autoCrop_);

        final CheckBox checkbox2 = (CheckBox) dialog.findViewById(R.id.batchdelay);
        checkbox2.setChecked(batchSpyMode_);

        ArrayAdapter<CharSequence> datalist = ArrayAdapter.createFromResource(activity, R.array.presets, android.R.layout.simple_spinner_item);
        datalist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        processas_spinner.setAdapter(datalist);
        // The stored preset is used directly as a spinner position, so the presets array order
        // must match the saved preset values.
        processas_spinner.setSelection(preset_);

        final TextView note = (TextView) dialog.findViewById(R.id.batchnote_text);
        // The slow-device note appears only for a non-zero preset on a single-core device; for
        // example, preset 2 with one CPU shows it, and preset 0 never does.
        if(preset_ > 0  && DeviceInfo.getCpuCount() < 2)
            note.setText(R.string.slow_note);
        processas_spinner.setOnItemSelectedListener(new BatchSpinnerListener(this, checkbox1, checkbox2, note));

        // if both autocrop and preset are unchecked, we don't need delay
        if(!autoCrop_ && preset_ == 0)
            checkbox2.setVisibility(View.INVISIBLE);

        checkbox1.setOnClickListener(new BatchClickListener(this, checkbox1, processas_spinner, checkbox2));

        Button generate_ok = (Button) dialog.findViewById(R.id.batch_start);
        generate_ok.setOnClickListener(new ExportConfirmListener(this, checkbox1, activity, checkbox2, processas_spinner, dialog, savePath));

        dialog.show();
    }
}
