/*
 * Turns the position tapped in PageFragment's preset list into a filter id and applies it;
 * position 0 picks bwdoc and 1 bwdoc_sw, so this array must follow the list's order.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class PresetChooserListener implements
		DialogInterface.OnClickListener {

    final PageFragment fragment;
	PresetChooserListener(PageFragment fragment) {
        this.fragment = fragment;
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] presetlockmenus = { R.id.bwdoc, R.id.bwdoc_sw,
				R.id.mag_page, R.id.white_board_col, R.id.black_board_bl,
				R.id.spyshot, R.id.buscard, R.id.receipt, R.id.id,
				R.id.street };
		
		// apply filter function
		fragment.applyFilter(presetlockmenus[which]);

	}
}
