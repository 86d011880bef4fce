/*
 * Click handler for the wrong-code dialog's OK button; it takes no action.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class WrongCodeOkListener implements android.content.DialogInterface.OnClickListener{
	 public void onClick(DialogInterface dialog, int whichButton) {
	}
}
