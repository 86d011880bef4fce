/*
 * Builds and shows the batch import options dialog for a list of picked uris. Orientation is
 * locked first, and the saved auto-crop flag and preset position are loaded into the checkbox and
 * spinner. A note about slow processing is shown or hidden from the preset and CPU count, and
 * PresetSelectionListener keeps it current. The Start button's BatchStartListener carries the
 * widgets, the dialog, the uris and the target options on to BatchStartTask, which runs the
 * import; BatchDialog2 releases the orientation lock when it stops.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BatchImporter {

    public BatchImporter(final Activity activity,
                         final MenuProvider callback,
                         final ArrayList uris,
                         final boolean newDocument,
                         final String targetFolder) {

        // Orientation stays locked until the dialog stops
        AppUtils.lockOrientation(activity);

        final boolean autoCrop = Preferences.getMlAutoCrop(activity);
        final int preset = Preferences.getMlPreset(activity);

        final Dialog bd = new BatchDialog2(this, activity, activity);
        bd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bd.setContentView(R.layout.batchoptions);

        View ds = bd.findViewById(R.id.batchdelay);
        // The batch delay control is hidden in this dialog.
        ds.setVisibility(View.GONE);

        final Spinner spinner = (Spinner) bd
                .findViewById(R.id.processas_spinner);
        final CheckBox autoCropChk = (CheckBox) bd.findViewById(R.id.autocrop);
        autoCropChk.setChecked(autoCrop);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(activity, R.array.presets,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        // The preset is a spinner position into R.array.presets; BatchStartTask treats any
        // position above 0 as a processing preset.
        spinner.setSelection(preset);

        TextView noteText = (TextView) bd.findViewById(R.id.batchnote_text);
        // The note shows only for a non-zero preset on a device reporting fewer than two CPUs; for
        // example preset 2 with one CPU shows slow_note, while preset 0 or any preset with four
        // CPUs hides the note view.
        if (preset > 0 && DeviceInfo.getCpuCount() < 2) {
            noteText.setText(R.string.slow_note);
        } else {
            noteText.setVisibility(View.GONE);
        }

        spinner.setOnItemSelectedListener(new PresetSelectionListener(this, noteText));

        autoCropChk.setOnClickListener(new CropCheckListener(this));

        final Button bs = (Button) bd.findViewById(R.id.batch_start);
        bs.setOnClickListener(new BatchStartListener(this, activity, autoCropChk, spinner, bd, uris, newDocument, targetFolder, callback));

        bd.show();
    }
}
