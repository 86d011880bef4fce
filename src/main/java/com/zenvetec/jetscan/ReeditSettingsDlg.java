/*
 * Shows a dialog that lets the user pick a preset and auto-crop for re-editing the selected pages,
 * reusing the batch options layout with its delay row hidden. The last stored re-edit choices fill
 * the controls. Start saves the new choices to Prefs and passes them, with the selected list, to
 * Document.reeditPages. Screen orientation stays locked until the dialog stops.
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

import java.util.ArrayList;

public class ReeditSettingsDlg {
	
    public ReeditSettingsDlg(final Activity activity, final ArrayList<Boolean> selected) {
    	
		Utils.lockScreenOrientation(activity);
		
		final boolean batchAutoCrop = Prefs.getReeditAutoCrop(activity);
		final int batchProcessAs = Prefs.getReeditPreset(activity);
		final Dialog dialog = new Dialog(activity) {
				public void onStop() {
					Utils.unLockScreenOrientation(activity);
					super.onStop();
				}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.batchoptions);

		dialog.findViewById(R.id.batchdelay).setVisibility(View.GONE);
		
		TextView tvCap = (TextView)dialog.findViewById(R.id.caption);
		tvCap.setText(R.string.reedit);
		
		final Spinner spinner = (Spinner) dialog.findViewById(R.id.processas_spinner);
		
		final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.autocrop);
		checkBox.setChecked(batchAutoCrop);
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.presets, 
														 android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// The stored preset index is used directly as the spinner position, so it must be within
		// the presets array.
		spinner.setSelection(batchProcessAs);
		
		final TextView note = (TextView) dialog.findViewById(R.id.batchnote_text);
		// The slow note appears only on single-core devices and only for presets after index 0.
		if ((batchProcessAs > 0) && (Globals.numProcessors() < 2))
			note.setText(R.string.slow_note);
		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// On multi-core devices the note is never changed after the dialog opens.
				if (Globals.numProcessors() < 2) {
					if (position > 0)
						note.setText(R.string.slow_note);
					else
						note.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
		});

		
		Button start = (Button)dialog.findViewById(R.id.batch_start);
		start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean batchAutoCrop = checkBox.isChecked();
					Prefs.setReeditAutoCrop(activity, batchAutoCrop);
					
					// The spinner position is saved as the preset index, which is the same
					// numbering the dialog reads back when it opens.
					int batchProcessAs = spinner.getSelectedItemPosition();
					Prefs.setReeditPreset(activity, batchProcessAs);
					
					// The dialog is dismissed before reeditPages is called, and its onStop unlocks
					// the orientation.
					dialog.dismiss();
					
					Document.getDoc().reeditPages(activity, batchProcessAs, batchAutoCrop, selected);
				}
		});
		
		
		dialog.show();
    }
}
