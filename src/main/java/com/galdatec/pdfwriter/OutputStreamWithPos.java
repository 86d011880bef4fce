/*
 * Wraps an OutputStream and counts the bytes written through it, so callers can read the current
 * byte offset from getPosition. close and flush pass straight to the wrapped stream.
 */
package com.galdatec.pdfwriter;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWithPos {

    /**
     * Bytes written since construction; as an int it wraps negative once it passes
     * Integer.MAX_VALUE.
     */
    private int mPosition;
    private OutputStream mStream;

    OutputStreamWithPos(OutputStream stream) {
        mStream = stream;
        mPosition = 0;
    }

    public void close() throws IOException {
        mStream.close();
    }

    public void flush() throws IOException {
        mStream.flush();
    }

    public int getPosition() {
        return mPosition;
    }

    public void write(int oneByte) throws IOException {
        // The position advances only after the wrapped write returns, so a write that throws
        // leaves it unchanged.
        mStream.write(oneByte);
        mPosition++;
    }

    public void write(byte[] buffer) throws IOException {
        mStream.write(buffer);
        mPosition+=buffer.length;
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        mStream.write(buffer,offset,count);
        // Adds count rather than buffer.length; e.g. writing 10 bytes from offset 4 adds 10.
        mPosition+=count;
    }
}
