package com.galdatec.pdfwriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A run of PDF bytes. Text is stored one byte per char (ISO-8859-1), so binary data such as a
 * JPEG stream can sit in the same string without being changed.
 */
public class PDFString {

    private final byte[] mBytes;

    public PDFString(String value) throws UnsupportedEncodingException {
        mBytes = value.getBytes("ISO-8859-1");
    }

    public PDFString(byte[] bytes) {
        mBytes = bytes;
    }

    public int length() {
        return mBytes.length;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public void writeTo(OutputStreamWithPos stream) throws IOException {
        stream.write(mBytes);
    }

    @Override
    public String toString() {
        return new String(mBytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
