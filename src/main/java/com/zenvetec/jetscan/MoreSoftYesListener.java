/*
 * Accept button of the store prompt: it opens AppConfig.storeListUrl with an ACTION_VIEW intent,
 * then sets ms_dontshowagain so the prompt is not shown again. Unlike the other two buttons it
 * runs neither the exit nor the back action.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class MoreSoftYesListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final SharedPreferences.Editor editor;

    MoreSoftYesListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        try {
            // If startActivity throws, for example when no app can handle the URL, the flag below
            // is not saved and the prompt can appear on a later call.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(AppConfig.storeListUrl)));

            if (editor != null) {
                editor.putBoolean("ms_dontshowagain", true);
                editor.commit();
            }

        } catch (Exception e) {
        }
    }
}
