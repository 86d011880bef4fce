/*
 * Saves the batch options chosen in the dialog and then starts a session for the given file. Both
 * checkbox states and the spinner position are written to Preferences, the dialog is dismissed,
 * and FileOpener.startSession runs last, so the preferences are already saved when the session
 * begins.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class ExportConfirmListener implements View.OnClickListener {
    final BatchOptionsDialog owner;
    final CheckBox firstCheckBox;
    final Activity activity;
    final CheckBox secondCheckBox;
    final Spinner spinner;
    final Dialog dialog;
    final String fileName;

    ExportConfirmListener(BatchOptionsDialog optionsDialog, CheckBox firstBox, Activity activity, CheckBox secondBox, Spinner spinner, Dialog dialog, String s) {
        owner = optionsDialog;
        firstCheckBox = firstBox;
        this.activity = activity;
        secondCheckBox = secondBox;
        this.spinner = spinner;
        this.dialog = dialog;
        fileName = s;
    }

    public void onClick(View v) {
        boolean bAutoCrop = firstCheckBox.isChecked();
        Preferences.setBatchAutoCrop(activity, bAutoCrop);
        boolean bSpyMode = secondCheckBox.isChecked();
        Preferences.setBatchSpyMode(activity, bSpyMode);
        // The spinner position itself is stored as the preset number, so the spinner's item order
        // must match the preset numbering.
        int iFilter = spinner.getSelectedItemPosition();
        Preferences.setBatchPreset(activity, iFilter);
        dialog.dismiss();
        FileOpener.startSession(activity, false, fileName);
    }
}
