package com.zenvetec.jetscan;

import android.content.Intent;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface OnShareTargetListener {
    /**
     * Called when a share target is selected.
     *
     * @param source The source calling the listener.
     * @param intent The intent for the selected target.
     * @return true if the intent was handled.
     */
    boolean handleIntent(ShareActionProvider source, Intent intent);
}
