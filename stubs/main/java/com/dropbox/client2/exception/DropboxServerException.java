// Stand-in for the Dropbox SDK v1: an error answer of the (local) Dropbox server, with its HTTP
// status code and error texts.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    public static class Error {
        public String error;
        public String userError;
    }

    public final int error;
    public final Error body = new Error();

    public DropboxServerException(int error, String errorText, String userError) {
        super(error + " " + errorText);
        this.error = error;
        this.body.error = errorText;
        this.body.userError = userError;
    }
}
