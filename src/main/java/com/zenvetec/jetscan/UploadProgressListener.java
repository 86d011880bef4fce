/*
 * Passes the Dropbox SDK's upload progress, the bytes sent so far, to
 * DropboxUploadTask.reportProgress. total is not passed on; the task divides by the file length it
 * stored.
 */
package com.zenvetec.jetscan;

import com.dropbox.client2.ProgressListener;

class UploadProgressListener
        extends ProgressListener {
    final DropboxUploadTask uploadTask;

    UploadProgressListener(DropboxUploadTask dropboxUploadTask) {
        this.uploadTask = dropboxUploadTask;
    }

    @Override
    public void onProgress(long learned, long total) {
        this.uploadTask.reportProgress(learned);
    }

    @Override
    public long progressInterval() {
        // Asks the SDK to call onProgress at most every 500 ms.
        return 500L;
    }
}
