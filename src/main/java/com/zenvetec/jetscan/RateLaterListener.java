/*
 * The later button does nothing, so the prompt returns on later launches.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;

final class RateLaterListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	  }
}
