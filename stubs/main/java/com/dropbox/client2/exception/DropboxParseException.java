// Stand-in for the Dropbox SDK v1: an answer of the server could not be read.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
    public DropboxParseException(String message) {
        super(message);
    }
}
