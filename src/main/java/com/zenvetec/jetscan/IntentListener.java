package com.zenvetec.jetscan;

import android.content.Intent;

/**
 * Receives a result tagged by a MenuIntents id together with its Intent.
 */
public interface IntentListener {
    boolean handleResult(MenuIntents intentId, Intent intent);
}
