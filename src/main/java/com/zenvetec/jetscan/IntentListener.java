package com.zenvetec.jetscan;

import android.content.Intent;

/**
 * Receives a result tagged by a ShareHistory model together with its Intent.
 */
public interface IntentListener {
    boolean handleResult(ShareHistory intentId, Intent intent);
}
