/*
 * Thread that loads each page's thumbnail into the adapter's list in order, sending a message
 * after every page so the list redraws.
 */
package com.zenvetec.jetscan;

import android.os.Handler;

class ThumbnailLoader2
        extends Thread {

    final PagesAdapter adapter;

    final int count;

    final Handler handler;

    ThumbnailLoader2(PagesAdapter adapter, int count, Handler handler) {
        this.adapter = adapter;
        this.count = count;
        this.handler  = handler;
    }

    @Override
    public void run() {
        adapter.loadDone = false;
        for (int i = 0; i < count; i++) {
            // Checked before each page; on a cancel, loadDone is set at once, so recycleThumbnails
            // stops waiting.
            if (adapter.loadCancelled) {
                adapter.loadDone = true;
                break;
            }

            try {
                // The store happens under the adapter lock, the same one moveItem holds, so a move
                // cannot shift the list mid-store; a page that fails leaves its slot null.
                synchronized (adapter) {
                    adapter.thumbnails.set(i, AppSession.getInstance().getPage(i).getThumbnail());
                }
            } catch (Exception e) {
            }
            handler.sendEmptyMessage(0);
        }

        adapter.loadDone = true;
    }
}
