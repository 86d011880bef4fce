/*
 * Handles the export dialog's save button by starting a SaveJpegsTask, which copies the pages into
 * the pages folder.
 */
package com.zenvetec.jetscan;

import android.support.v4.app.Fragment;
import android.view.View;

final class SaveClickListener implements View.OnClickListener {

	final Fragment fragment;
	

	SaveClickListener(Fragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		new SaveJpegsTask(this, fragment.getActivity());

	}
}
