/*
 * Passes the folder picked in the image-save selector, with its owner flag, to a new
 * ImageSaveTask, keeping the clicked preference so that task can update its summary.
 */
package com.zenvetec.jetscan;

import android.preference.Preference;

import com.galdatec.FileSelector.OnHandleFileListener;

class ImageFileListener implements OnHandleFileListener
{
    final PagesDirClickListener outer;
    final Preference preference;

    ImageFileListener(PagesDirClickListener outer, Preference pref) {
	this.outer = outer;
	this.preference = pref;
    }
					
    @Override
    public void handleFile(String fname, boolean owner) {
	new ImageSaveTask(this, outer.activity, owner, fname);
    }
}
