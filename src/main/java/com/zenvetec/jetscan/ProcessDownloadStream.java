/*
 * Gives StreamConsumer a default onStream that passes each stream on to processDownloadStream.
 */
package com.zenvetec.jetscan;

import java.io.InputStream;

public interface ProcessDownloadStream extends StreamConsumer {
	abstract public void processDownloadStream(InputStream input);

	default void onStream(InputStream stream) {
		processDownloadStream(stream);
	}
}
