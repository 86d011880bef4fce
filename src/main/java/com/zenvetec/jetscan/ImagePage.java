/*
 * One page of a PdfWriter document: a linked-list node whose header and trailer bytes surround its
 * JPEG file's bytes.
 */
package com.zenvetec.jetscan;

class ImagePage {
    final PdfWriter owner;
    ImagePage next;
    int pageObjectNumber;
    String path;
    int width;
    int height;
    int length;
    byte[] trailerBytes;
    byte[] header;

    public ImagePage(PdfWriter pdf) {
        this.owner = pdf;
        this.header = new byte[256];
        this.trailerBytes = new byte[512];
    }
}
