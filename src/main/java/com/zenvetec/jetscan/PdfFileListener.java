/*
 * Passes the folder picked in the PDF-save selector, with its owner flag, to a new PdfSaveTask,
 * keeping the clicked preference so that task can update its summary.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

import com.galdatec.FileSelector.OnHandleFileListener;

class PdfFileListener implements OnHandleFileListener
{
    final PdfsDirClickListener outer;
    final Preference preference;

    PdfFileListener(PdfsDirClickListener outer, Preference pref) {
	this.outer = outer;
	this.preference = pref;
    }
				
    @Override
    public void handleFile(String fname, boolean owner) {
	new PdfSaveTask(this, outer.activity, owner, fname);
    }
}
