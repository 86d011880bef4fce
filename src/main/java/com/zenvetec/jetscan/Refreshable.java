/*
 * Callback interface with a single onUpdate notification, implemented for example by
 * EmptyRefreshListener.
 */
package com.zenvetec.jetscan;

public interface Refreshable {

    public void onUpdate();
}
