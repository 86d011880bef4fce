// Stand-in for the Dropbox SDK v1: base of the errors the local Dropbox replacement reports.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException() {
        super();
    }

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
