package com.zenvetec.jetscan;

import java.io.InputStream;

/**
 * Receives an open InputStream.
 */
public interface StreamCallback {
    void onStream(InputStream stream);
}
