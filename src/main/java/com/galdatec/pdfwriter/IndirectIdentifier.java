/*
 * Holds an object number and a generation number and renders them separated by a space. clear,
 * also called by the constructor, resets both to zero.
 */
package com.galdatec.pdfwriter;

import java.io.UnsupportedEncodingException;

public class IndirectIdentifier extends Base {

    private int mNumber;
    private int mGeneration;

    public IndirectIdentifier() {
        clear();
    }

    public void clear() {
        setNumber(0);
        setGeneration(0);
    }

    public int getGeneration() {
        return mGeneration;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setGeneration(int mGeneration) {
        this.mGeneration = mGeneration;
    }

    public void setNumber(int mNumber) {
        this.mNumber = mNumber;
    }

    @Override
    public PDFString toPDFString() throws UnsupportedEncodingException {
        // E.g. number 12 and generation 0 render as "12 0".
        return new PDFString(Integer.toString(getNumber()) + " " + Integer.toString(getGeneration()));
    }
}
