/*
 * Sets the owning BackupManager's cancelled flag when the progress dialog's cancel button is
 * pressed, which the file walks poll.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

class CancelClickListener5 implements DialogInterface.OnClickListener {

	final BackupManager owner;
	CancelClickListener5(BackupManager owner) {
		this.owner=owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel button clicked
		this.owner.cancelled = true;
	}

}
