// Stand-in for the Dropbox SDK v1: the session is not signed in (linked).
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("The session is not linked");
    }
}
