/*
 * Click handler for the activation-success dialog's OK button; it takes no action.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class ActivationOkListener implements android.content.DialogInterface.OnClickListener{
	 public void onClick(DialogInterface dialog, int whichButton) {
	}
}
