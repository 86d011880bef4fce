/*
 * Runs the batch import chosen in the options dialog. process saves the checkbox and spinner
 * choices as preferences, dismisses the dialog, then passes each non-null uri in list order to
 * ImportHandler.handlePickedUri. When auto-crop is on or the preset is above 0, the last page in
 * the AppSession after each import is flagged with needProcessing and saved. postprocess then
 * calls onPickStarted on the MenuProvider callback when one was given.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.net.Uri;

class BatchStartTask extends TaskWithProgress {
    final BatchStartListener parent;

    BatchStartTask(BatchStartListener batchStartListener, Activity activity) {
        super(activity);
        this.parent = batchStartListener;
    }

    @Override
    void process() {
        final boolean checked = parent.cropBox.isChecked();
        Preferences.setMlAutoCrop(parent.activity, checked);

        final int preset = parent.processSpinner.getSelectedItemPosition();
        Preferences.setMlPreset(parent.activity, preset);

        // The widget values are read above, before the dialog is dismissed.
        parent.dialog.dismiss();

        // For example crop off with preset 0 skips the per-page step, while crop on, or any preset
        // from 1 up, runs it for every imported page.
        boolean cropOrTransform = checked || preset > 0;

        int pageCount = parent.uris.size();
        // n counts imported pages; null uris are skipped and not counted, so with newDocument
        // only the first real page gets singleDoc true.
        for (int i = 0, n = 0; i < pageCount; i++) {
            Uri pageUri = (Uri) parent.uris.get(i);
            boolean singleDoc = parent.newDocument ? n == 0 : false;
            if (null != pageUri) {
                ImportHandler.handlePickedUri(pageUri, parent.activity, singleDoc, parent.targetFolder);
                n++;
                if (cropOrTransform) {
                    AppSession s = AppSession.getInstance();
                    // The page just imported is taken to be the last one in the session; an empty
                    // session skips the flagging.
                    int count = s.countPages();
                    if (count > 0) {
                        ScanPage p = s.getPage(count - 1);
                        p.needProcessing(preset, checked);
                        p.save();
                    }
                }
            }
        }
    }

    @Override
    void postprocess() {
        if (null != parent.callback) {
            parent.callback.onPickStarted();
        }
    }
}
