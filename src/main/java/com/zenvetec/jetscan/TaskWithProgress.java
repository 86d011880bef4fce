/*
 * Runs process() on a new background thread behind an indeterminate progress dialog, then
 * dismisses the dialog and calls postprocess() on the thread whose Looper the handler uses.
 * Construct it on the UI thread, because the Handler binds to the creating thread's Looper and
 * postprocess runs there after process has returned.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public abstract class TaskWithProgress
{
    public TaskWithProgress(Activity context)
    {
        final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.processing), true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismiss errors, such as a window that is already gone, are swallowed so that
                // postprocess still runs.
                try {
                    progress.dismiss();
                } catch (Throwable t) {
                }
                postprocess();
            }
        };

        final Thread thread = new Thread() {
            @Override
            public void run() {
                process();
                handler.sendEmptyMessage(0);
            }
        };
        // Started from the handler, so the subclass constructor has set its fields first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                thread.start();
            }
        });
    }

    abstract void process();
    abstract void postprocess();

}
