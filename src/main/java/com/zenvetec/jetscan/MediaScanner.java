package com.zenvetec.jetscan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to index the given file so other programs can see it.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  /**
   * Each instance scans one file and then disconnects itself.
   */
  private MediaScannerConnection connection;
  private File file;

  public MediaScanner(Context context, File file) {
    this.file = file;
    this.connection = new MediaScannerConnection(context, this);
    // The scan is only asked for once the connection comes up, in onMediaScannerConnected.
    this.connection.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    // A null MIME type lets the scanner work it out from the file extension.
    connection.scanFile(file.getAbsolutePath(), null);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    connection.disconnect();
  }
}
