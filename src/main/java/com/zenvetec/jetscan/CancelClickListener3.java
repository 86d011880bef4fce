/*
 * Cancel-button handler for the activation-code dialog; it cancels whichever dialog was clicked.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class CancelClickListener3 implements android.content.DialogInterface.OnClickListener{
	 public void onClick(DialogInterface dialog, int whichButton) {
		 dialog.cancel();
	}
}
