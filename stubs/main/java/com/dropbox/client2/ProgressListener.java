// Stand-in for the Dropbox SDK v1: told how many bytes of a transfer have been moved.
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);

    /** Least time in milliseconds between two onProgress calls. */
    public long progressInterval() {
        return 500;
    }
}
