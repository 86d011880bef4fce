/*
 * Handler that redraws the pages list on each message, so the thumbnail loader thread can trigger
 * list updates on the handler's thread.
 */
package com.zenvetec.jetscan;

import android.os.Handler;
import android.os.Message;

class RefreshHandler
        extends Handler {

    final PagesAdapter adapter;

    RefreshHandler(PagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        adapter.notifyDataSetChanged();
    }
}
