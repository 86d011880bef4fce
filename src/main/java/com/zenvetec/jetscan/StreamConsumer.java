/*
 * Declares a callback that receives an InputStream through onStream.
 */
package com.zenvetec.jetscan;

import java.io.InputStream;

public interface StreamConsumer {
    void onStream(InputStream stream);
}
