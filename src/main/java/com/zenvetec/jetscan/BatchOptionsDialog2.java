/*
 * Shows the re-edit options dialog for a list of files. It locks screen orientation, then fills a
 * preset spinner and an auto-crop box from the stored re-edit preferences. Saving and starting are
 * left to SaveSettingsClickListener on the start button, which receives the widgets, the dialog
 * and the files. The orientation lock is released by BatchOptionsDialogFrame.onStop when the
 * dialog stops.
 */
package com.zenvetec.jetscan;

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

public class BatchOptionsDialog2 {

	public BatchOptionsDialog2(Activity mainActivity,
			ArrayList files) {

		AppUtils.lockOrientation(mainActivity);

		boolean mAutoCrop = Preferences.getReeditAutoCrop(mainActivity);
		int mPreset = Preferences.getReeditPreset(mainActivity);

		final Dialog dialog = new BatchOptionsDialogFrame(this, mainActivity, mainActivity);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.batchoptions);

		// GONE removes the delay row from the layout entirely, so it takes no space in this
		// re-edit variant.
		View v = dialog.findViewById(R.id.batchdelay);
		v.setVisibility(View.GONE);

		TextView caption = (TextView) dialog.findViewById(R.id.caption);
		caption.setText(R.string.reedit);

		Spinner spinner = (Spinner) dialog.findViewById(R.id.processas_spinner);

		CheckBox autoCrop = (CheckBox) dialog.findViewById(R.id.autocrop);
		autoCrop.setChecked(mAutoCrop);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mainActivity, R.array.presets,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The stored preset is used directly as a spinner position, so it must lie within the
		// presets array.
		spinner.setSelection(mPreset);

		final TextView batchNote = (TextView) dialog
				.findViewById(R.id.batchnote_text);
		// The slow note appears only for a nonzero preset on a device reporting fewer than two
		// CPUs; later selections are handled by SlowNoteSpinnerListener.
		if (mPreset > 0 && DeviceInfo.getCpuCount() < 2) {
			batchNote.setText(R.string.slow_note);
		}

		spinner.setOnItemSelectedListener(new SlowNoteSpinnerListener(this, batchNote));

		autoCrop.setOnClickListener(new NoOpClickListener(this));

		Button startBtn = (Button) dialog.findViewById(R.id.batch_start);
		startBtn.setOnClickListener(new SaveSettingsClickListener(this, autoCrop, mainActivity,
				spinner, dialog, files));
		dialog.show();
	}
}
