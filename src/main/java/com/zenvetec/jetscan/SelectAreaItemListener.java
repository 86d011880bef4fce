/*
 * Stores each spinner position the user picks as the preset preference; when nothing is selected,
 * the stored preset is left as it was.
 */
package com.zenvetec.jetscan;

import android.view.View;
import android.widget.AdapterView;

class SelectAreaItemListener implements AdapterView.OnItemSelectedListener {

	final SelectAreaActivity activity;

	SelectAreaItemListener(SelectAreaActivity selectAreaActivity) {
		this.activity = selectAreaActivity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Preferences.setPreset(activity, pos);
	};
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
