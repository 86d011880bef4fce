/*
 * Timer task that, on each run, sends fragment.failedPages to the handler as an empty message's
 * what value; ProcessProgressListener reads a non-negative value as progress and a negative one as
 * a signal to dismiss.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

import java.util.TimerTask;

class ProcessTimerTask
        extends TimerTask {

    final PagesListFragment fragment;

    final Handler handler;

    ProcessTimerTask(PagesListFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(fragment.failedPages);
    }
}
