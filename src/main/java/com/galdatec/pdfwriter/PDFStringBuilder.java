package com.galdatec.pdfwriter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Joins PDFStrings and text into one PDFString.
 */
public class PDFStringBuilder {

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public PDFStringBuilder append(PDFString value) {
        mBuffer.write(value.getBytes(), 0, value.length());
        return this;
    }

    public PDFStringBuilder append(String value) throws UnsupportedEncodingException {
        return append(new PDFString(value));
    }

    public PDFString toPDFString() {
        return new PDFString(mBuffer.toByteArray());
    }
}
