/*
 * StringCallback whose accept ignores the name it receives.
 */
package com.zenvetec.jetscan;

final class NoOpFolderNameListener
        implements StringCallback {
    @Override
    public void accept(String name) {
    }
}
