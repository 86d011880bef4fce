/*
 * Handles the dialog's decline button by setting dontshowagain on the shared editor and committing
 * it. maybeShowRatePrompt checks this flag and then stops prompting.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RateNeverListener implements DialogInterface.OnClickListener {
	final SharedPreferences.Editor editor;
	
	RateNeverListener( SharedPreferences.Editor editor){
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (editor != null)
			{
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
		} catch (Exception e) {
		}
		
	}
}
