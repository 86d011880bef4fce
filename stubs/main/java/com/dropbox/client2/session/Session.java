// Stand-in for the Dropbox SDK v1: a signed-in (linked) or signed-out session.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType {
        DROPBOX, APP_FOLDER
    }

    boolean isLinked();
}
