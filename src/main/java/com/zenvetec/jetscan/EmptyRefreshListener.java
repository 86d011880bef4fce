/*
 * A Refreshable whose onUpdate does nothing, so update notifications are ignored.
 */
package com.zenvetec.jetscan;

final class EmptyRefreshListener
        implements Refreshable {

    @Override
    public void onUpdate() {
    }
}
