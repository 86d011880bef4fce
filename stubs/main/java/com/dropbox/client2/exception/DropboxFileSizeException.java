// Stand-in for the Dropbox SDK v1: a file is too large for the API.
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
    public DropboxFileSizeException(String message) {
        super(message);
    }
}
