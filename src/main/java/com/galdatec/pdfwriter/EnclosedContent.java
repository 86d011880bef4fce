package com.galdatec.pdfwriter;

import java.io.UnsupportedEncodingException;

/**
 * Content between a begin and an end keyword, such as "<<" and ">>" or "[" and "]". Each keyword
 * may have a new line before and after it.
 */
public class EnclosedContent extends List {

    private String mBeginKeyword = "";
    private String mEndKeyword = "";

    public EnclosedContent() {
        super();
    }

    public void setBeginKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
        mBeginKeyword = keyword(value, newLineBefore, newLineAfter);
    }

    public void setEndKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
        mEndKeyword = keyword(value, newLineBefore, newLineAfter);
    }

    private static String keyword(String value, boolean newLineBefore, boolean newLineAfter) {
        return (newLineBefore ? "\n" : "") + value + (newLineAfter ? "\n" : "");
    }

    public void addContent(PDFString content) {
        mList.add(content);
    }

    public void addContent(String content) throws UnsupportedEncodingException {
        mList.add(new PDFString(content));
    }

    public void addSpace() throws UnsupportedEncodingException {
        addContent(" ");
    }

    public void addNewLine() throws UnsupportedEncodingException {
        addContent("\n");
    }

    @Override
    public PDFString toPDFString() throws UnsupportedEncodingException {
        return new PDFStringBuilder().append(mBeginKeyword).append(renderList()).append(mEndKeyword)
                .toPDFString();
    }
}
