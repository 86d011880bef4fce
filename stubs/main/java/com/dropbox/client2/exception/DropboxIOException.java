// Stand-in for the Dropbox SDK v1: reading or writing the stored data failed.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {
    public DropboxIOException(IOException cause) {
        super(cause);
    }
}
