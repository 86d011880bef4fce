/*
 * Receives an input stream and hands it, with the stored activity, to task.restoreFromStream.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.io.InputStream;

class StreamCallback implements StreamConsumer {
    final BackupManager task;
    final Activity activity;

    StreamCallback(BackupManager task, Activity activity) {
        super();
        this.task = task;
        this.activity = activity;
    }

    public void onStream(InputStream stream) {
        task.restoreFromStream(activity, stream);
    }
}
