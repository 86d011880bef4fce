/*
 * Saves the batch options dialog's auto-crop checkbox and preset spinner position as re-edit
 * preferences, closes the dialog, then asks the app session to update the given pages with those
 * same values.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;

class SaveSettingsClickListener implements View.OnClickListener {
    final Dialog dialog;
    final BatchOptionsDialog2 owner;
    final CheckBox checkBox;
    final Spinner spinner;
    final ArrayList items;
    final Activity activity;

    SaveSettingsClickListener(BatchOptionsDialog2 owner, CheckBox checkBox, Activity activity, Spinner spinner, Dialog dialog, ArrayList items) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.activity = activity;
        this.spinner = spinner;
        this.dialog = dialog;
        this.items = items;
    }
    @Override
    public void onClick(View p1) {
        boolean autoCrop = checkBox.isChecked();
        Preferences.setReeditAutoCrop(activity, autoCrop);
        int preset = spinner.getSelectedItemPosition();
        Preferences.setReeditPreset(activity, preset);
        dialog.dismiss();
        // Runs after dismiss and uses the values just read, not values reloaded from preferences.
        AppSession.getInstance().updatePages(activity, preset, autoCrop, items);
    }
}
