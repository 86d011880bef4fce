/*
 * Shows the batch options dialog, filled in from the saved preferences: processing preset,
 * auto-crop and the spy (delayed processing) checkbox. Screen orientation is locked while the
 * dialog is open and unlocked in its onStop. The spinner and auto-crop listeners keep the spy
 * checkbox visible only when auto-crop is checked or the spinner position is above 0. Start writes
 * all three choices back to Prefs before calling Batch.startBatch, which reads them again.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class BatchSettingsDlg {
    public BatchSettingsDlg(final Activity activity, final String folder) {
	// Unlocked again in the dialog's onStop override, which runs however the dialog closes.
	Utils.lockScreenOrientation(activity);
	final boolean batchAutoCrop = Prefs.getBatchAutoCrop(activity);
	final int batchProcessAs = Prefs.getBatchPreset(activity);
	final boolean batchSpyMode = Prefs.getBatchSpyMode(activity);

	final Dialog dialog = new Dialog(activity) {
		@Override
		public void onStop() {
		    Utils.unLockScreenOrientation(activity);
		    super.onStop();
		}
	    };

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.batchoptions);

	final Spinner spinner = (Spinner) dialog.findViewById(R.id.processas_spinner );

	final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.autocrop);
	checkBox.setChecked(batchAutoCrop);

	final CheckBox checkBoxSpy = (CheckBox) dialog.findViewById(R.id.batchdelay);
	checkBoxSpy.setChecked(batchSpyMode);

	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.presets, android.R.layout.simple_spinner_item);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter (adapter);
	// The stored preset is used directly as the spinner position, so it must stay a valid index
	// into R.array.presets.
	spinner.setSelection(batchProcessAs);

	final TextView  note = (TextView) dialog.findViewById(R.id.batchnote_text);

	// On single-core devices, a processing preset shows the slow-processing warning from the
	// start.
	if ((batchProcessAs > 0) && (Globals.numProcessors() < 2))
	    note.setText(R.string.slow_note);

	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
		    // Example: with auto-crop unchecked and position 0, the spy option is hidden because
		    // there is nothing to process later.
		    if (checkBox.isChecked() || position > 0)
			checkBoxSpy.setVisibility(View.VISIBLE);
		    else
			checkBoxSpy.setVisibility(View.INVISIBLE);

		    if (Globals.numProcessors() < 2) {
			if (position > 0)
			    note.setText(R.string.slow_note);
			else
			    note.setText(R.string.batchnote_text);
		    }
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	    });

	// Applies the same visibility rule to the initial state before any listener fires.
	if (!batchAutoCrop && (batchProcessAs == 0))
	    checkBoxSpy.setVisibility(View.INVISIBLE);

	checkBox.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    if (checkBox.isChecked() || spinner.getSelectedItemPosition() > 0)
			checkBoxSpy.setVisibility(View.VISIBLE);
		    else
			checkBoxSpy.setVisibility(View.INVISIBLE);
		}
	    });

	final Button start = (Button) dialog.findViewById(R.id.batch_start);
	start.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    // Preferences must be saved before startBatch, because Batch.startBatch and
		    // addBatchImage read them from Prefs.
		    boolean autoCrop = checkBox.isChecked();
		    Prefs.setBatchAutoCrop(activity, autoCrop);
		    boolean batchSpy = checkBoxSpy.isChecked();
		    Prefs.setBatchSpyMode(activity, batchSpy);
		    int  processAs = spinner.getSelectedItemPosition();
		    Prefs.setBatchPreset(activity, processAs);
		    dialog.dismiss();
		    Batch.startBatch(activity, false, folder);
		}
	    });

	dialog.show();
    } /* BatchSettingsDlg */
}
