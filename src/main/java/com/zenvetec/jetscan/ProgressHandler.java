/*
 * Handles restore messages on the thread that created it. Message 1 sets the progress dialog to a
 * rounded percentage of processedCount over restoredCount. Any other message dismisses the dialog,
 * shows the error toast for message 2 unless the task was cancelled, and closes the backup stream.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

class ProgressHandler extends Handler {
    final BackupManager task;
    final Activity activity;
    final InputStream stream;

    ProgressHandler(BackupManager task, Activity activity, InputStream stream) {
        super();
        this.task = task;
        this.activity = activity;
        this.stream = stream;
    }

    public void handleMessage(Message msg)
    {
        // msg.what == 0 when restore is finished
        // msg.what == 1 show progress
        if(msg.what == 1) {
            try {
                // Adding 0.5 before truncating rounds: 3 of 8 gives 37.5 + 0.5 = 38.
                int progress = (int)(100.0 * task.processedCount / task.restoredCount + 0.5);
                task.progressDialog.setProgress(progress);
            } catch (Exception e) {};
        } else {
            // Dismissal errors are swallowed so the stream below still gets closed.
            try { task.progressDialog.dismiss(); } catch (Exception e) {};
            if(msg.what == 2) {
                if(!task.cancelled) {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.error_backup), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            try { stream.close(); } catch (IOException e) {}
        }
    }
}
