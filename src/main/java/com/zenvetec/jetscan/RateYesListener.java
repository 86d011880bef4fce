/*
 * Handles the dialog's rate button by opening AppConfig.storeFullUrl with an ACTION_VIEW intent,
 * then setting and committing dontshowagain.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RateYesListener implements DialogInterface.OnClickListener {
	final Context context;
	final SharedPreferences.Editor editor;
	
	RateYesListener ( Context context, SharedPreferences.Editor editor){
		this.context = context;
		this.editor = editor;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
			        Uri.parse(AppConfig.storeFullUrl)));
			// The flag is set only after startActivity returns. If startActivity throws, the catch
			// skips the flag and the prompt can return.
			if (editor != null)
			{
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
}
