// Stand-in for the Dropbox SDK v1: a transfer ended before all its bytes were moved.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
    public final long bytesTransferred;

    public DropboxPartialFileException(long bytesTransferred) {
        super("Transfer ended after " + bytesTransferred + " bytes");
        this.bytesTransferred = bytesTransferred;
    }
}
