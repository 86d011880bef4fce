/*
 * Exposes a print dialog's document to JavaScript in a WebView through @JavascriptInterface
 * methods. It reads the owning PrintDialogActivity's cloudPrintIntent to give the page the MIME
 * type, the title extra and the document bytes. The bytes come back Base64-encoded, which
 * getEncoding reports as "base64". A posted message that begins with the close prefix finishes the
 * activity.
 */
package com.zenvetec.jetscan;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class CloudPrintBridge {
    final PrintDialogActivity activity;
    CloudPrintBridge(PrintDialogActivity activity) {
        this.activity = activity;
    }
    @JavascriptInterface
    public void onPostMessage(String message) {
        // This is a prefix match, so a close message followed by more text still ends the dialog.
        if (message.startsWith("cp-dialog-on-close")) {
            activity.finish();
        }
    }
    @JavascriptInterface
    public String getType() {
        return activity.cloudPrintIntent.getType();
    }
    @JavascriptInterface
    public String getTitle() {
        final Bundle extras = activity.cloudPrintIntent.getExtras();
        // Bundle.getString returns null when there is no "title" extra.
        return extras.getString("title");
    }
    /**
     * Return the base64 encoded data for this print document
     */
    @JavascriptInterface
    public String getContent() {
        try {
            final InputStream input;
            input = activity.getContentResolver().openInputStream(
                activity.cloudPrintIntent.getData());
            try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            read = input.read(buffer);
            // InputStream.read returns -1 at end of stream, so each pass appends up to 4096 bytes
            // until the whole document is buffered in memory.
            while (read >= 0) {
                out.write(buffer, 0, read);
                read = input.read(buffer);
            }
            out.flush();
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            } finally {
                // The finally block closes the stream even when reading or encoding throws.
                input.close();
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Any failure to open or read gives the page an empty string instead of an exception.
        return "";
    }
    @JavascriptInterface
    public String getEncoding() {
        return "base64";
    }
}
