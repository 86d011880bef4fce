/*
 * Click handler for the batch dialog's Start button: each click constructs a BatchStartTask and
 * passes this listener, so the task reads the checkbox, spinner, dialog and import arguments from
 * these fields.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Holds the dialog widgets and import arguments until Start is pressed.
 */
class BatchStartListener implements View.OnClickListener {
    final BatchImporter owner;
    final Activity activity;
    final CheckBox cropBox;
    final Spinner processSpinner;
    final Dialog dialog;
    /**
     * Raw list whose elements BatchStartTask casts to Uri; null elements are allowed and skipped
     * there.
     */
    final ArrayList uris;
    /**
     * When true, BatchStartTask passes singleDoc true to ImportHandler for the first imported page
     * only.
     */
    final boolean newDocument;
    final String targetFolder;
    final MenuProvider callback;

    BatchStartListener(BatchImporter owner, Activity activity, CheckBox cropBox, Spinner spinner, Dialog bd, ArrayList uris, boolean newDocument, String targetFolder, MenuProvider callback) {
        this.owner = owner;
        this.activity = activity;
        this.cropBox = cropBox;
        this.processSpinner = spinner;
        this.dialog = bd;
        this.uris = uris;
        this.newDocument = newDocument;
        this.targetFolder = targetFolder;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Each click constructs a separate task with this listener as its parent.
        new BatchStartTask(this, activity);
    }
}
