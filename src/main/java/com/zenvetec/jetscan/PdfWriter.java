/*
 * Builds a PDF 1.3 file with one JPEG image per page, copying each image file's bytes into a
 * DCTDecode stream without re-encoding. The constructor fixes the page size in points and starts
 * the cross-reference table. Each addImage call precomputes that page's objects as text and
 * advances byteOffset, so every xref entry records where its object will land. save runs
 * writeTrailer to add the catalog, page tree, xref table and trailer, then writeDocument streams
 * the header, each page's header, JPEG data and trailer, and finally the document trailer. Offsets
 * come from string lengths, so the bytes written must match those counts. setPageSize switches the
 * default Locale to English until writing finishes.
 */
package com.zenvetec.jetscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class PdfWriter {
    final int maxImages = 256;
    final int maxObjects = 512;
    final int maxPages = 256;
    final int noObject = -1;

    final int pointsPerInch = 72;
    final int defaultMargin = 20;
    final int headerVersion = 3;
    final int fontSize = 5;
    final int lineSpacing = 10;

    /**
     * Starts as a placeholder; setPageSize replaces it with the version lines, whose length starts
     * byteOffset.
     */
    private byte[] header;
    private byte[] trailer;
    /**
     * Indexed by object number: entry 0 is the free head, entry 1 the page tree, and the rest
     * follow nextObjectNumber.
     */
    private String[] xrefEntries;

    private int imageCount;
    private int pageCount;
    /**
     * Byte position where the next object will begin, counted from string lengths before anything
     * is written.
     */
    private int byteOffset;
    private int nextObjectNumber;

    private int pageHeightPt;
    private int pageWidthPt;

    private ImagePage firstPage;
    private ImagePage lastPage;

    OutputStream output;

    /**
     * Equals 2 + 256 pages × 5 objects + 1 catalog, so a full 256-page document's last index,
     * 1282, still fits.
     */
    final int xrefCapacity = 1283;
    final int headerSize = 64;
    final int trailerSize = 28476;

    Locale savedLocale;

    public PdfWriter(float pageWidthIn, float pageHeightIn, OutputStream outputStream) {
        this.header = new byte[this.headerSize];
        this.trailer = new byte[this.trailerSize];
        this.xrefEntries = new String[this.xrefCapacity];
        this.output = outputStream;
        setPageSize(pageWidthIn, pageHeightIn);
    }

    // Builds the image, page, content stream, content length and resource objects for one JPEG page.
    private Boolean addImagePage(int widthPix, int heightPix, String path, Boolean isColor) {
        ImagePage ip = new ImagePage(this);
        // The literal equals maxPages, which keeps object numbers within xrefEntries.
        if (this.pageCount >= 256) {
            return Boolean.valueOf(false);
        }
        ip.width = widthPix;
        ip.height = heightPix;
        ip.length = (int) new File(path).length();
        ip.path = path;
        ip.next = null;
        float offsetYpt = 0.0f;
        float offsetXpt = 0.0f;
        // Compares aspect ratios by cross-multiplying; a 612×792 pt page and a 2000×1000 image
        // give 1584000 > 612000, so the image is wider and offsetY = (792 − 612·1000/2000)/2 =
        // 243.
        if (ip.width * this.pageHeightPt > ip.height * this.pageWidthPt) {
            offsetYpt = (float) ((this.pageHeightPt - ((this.pageWidthPt * ip.height) / ip.width)) / 2);
        } else {
            offsetXpt = (float) ((this.pageWidthPt - ((this.pageHeightPt * ip.width) / ip.height)) / 2);
        }
        // The +2 skips the header's leading CRLF, so the entry points at "N 0 obj".
        addXrefEntry(-1, this.byteOffset + 2, 'n');
        int imageObjectNumber = this.nextObjectNumber;
        String colorSpecString = isColor ? "DeviceRGB" : "DeviceGray";
        ip.header = String.format("\r\n%d 0 obj\r\n<</Type/XObject/Subtype/Image/Filter/DCTDecode/BitsPerComponent 8/ColorSpace/%s/Width %d/Height %d/Length %d>>\r\nstream\r\n", this.nextObjectNumber, colorSpecString, ip.width, ip.height, ip.length).getBytes();
        this.byteOffset += ip.header.length;
        this.byteOffset += ip.length;
        // The closing text is counted here, although it is written at the start of this page's
        // trailer bytes.
        this.byteOffset += "\r\nendstream\r\nendobj\r\n".length();
        this.nextObjectNumber++;
        addXrefEntry(-1, this.byteOffset, 'n');
        ip.pageObjectNumber = this.nextObjectNumber;
        // A page's objects are numbered consecutively: image N−1, page N, content N+1, content
        // length N+2, resources N+3; the parent is always object 1.
        String pageDict = String.format("%d 0 obj\r\n<</Type/Page/Parent 1 0 R/MediaBox[0 0 %d %d]/Contents %d 0 R/Resources %d 0 R>>\r\nendobj\r\n", this.nextObjectNumber, this.pageWidthPt, this.pageHeightPt, this.nextObjectNumber + 1, this.nextObjectNumber + 3);
        String trailer = "\r\nendstream\r\nendobj\r\n" + pageDict;
        this.byteOffset += pageDict.length();
        this.nextObjectNumber++;
        addXrefEntry(-1, this.byteOffset, 'n');
        // Moves by the offsets, then scales the unit-square image to the fitted size; in the
        // example above that is 612 × 306 placed at 0, 243.
        String drawCommands = String.format(new Locale("en_US"), "q\r\n1 0 0 1 %.2f %.2f cm\r\n%.2f 0 0 %.2f 0 0 cm\r\n/I%d Do\r\nQ\r\n", offsetXpt, offsetYpt, ((float) this.pageWidthPt) - (offsetXpt * 2.0f), ((float) this.pageHeightPt) - (offsetYpt * 2.0f), this.imageCount);
        // The stream Length is an indirect reference to the next object, which holds drawCommands'
        // length.
        String content = String.format("%d 0 obj\r\n<</Length %d 0 R>>stream\r\n%sendstream\r\nendobj\r\n", this.nextObjectNumber, this.nextObjectNumber + 1, drawCommands);
        trailer = trailer + content;
        this.byteOffset += content.length();
        this.nextObjectNumber++;
        addXrefEntry(-1, this.byteOffset, 'n');
        String contentLength = String.format("%d 0 obj\r\n%d\r\nendobj\r\n", this.nextObjectNumber, drawCommands.length());
        trailer = trailer + contentLength;
        this.byteOffset += contentLength.length();
        this.nextObjectNumber++;
        addXrefEntry(-1, this.byteOffset, 'n');
        // Maps the name /I<imageCount> used by the Do operator to this page's image object.
        contentLength = String.format("%d 0 obj\r\n<</ProcSet[/PDF/%s]/XObject<</I%d %d 0 R>>>>\r\nendobj\r\n", this.nextObjectNumber, isColor ? "ImageC" : "ImageB", this.imageCount, imageObjectNumber);
        trailer = trailer + contentLength;
        this.byteOffset += contentLength.length();
        this.nextObjectNumber++;
        this.imageCount++;
        // Everything that follows the JPEG data for this page; writeDocument emits it right after
        // the file bytes.
        ip.trailerBytes = trailer.getBytes();
        this.pageCount++;
        // Appends to the singly linked list, so pages are written in the order they were added.
        if (1 == this.pageCount) {
            this.firstPage = ip;
        } else {
            this.lastPage.next = ip;
        }
        this.lastPage = ip;
        return Boolean.valueOf(true);
    }

    // The JPEG data of each page is copied from its file between the page's header and trailer bytes.
    private Boolean writeDocument(OutputStream pw) {
        int dataPos = 0;
        FileInputStream inputstream = null;
        try {
            int size = header.length;
            ByteBuffer buff = ByteBuffer.allocate(header.length);
            buff.put(header);
            ((Buffer) buff).position(0);
            pw.write(buff.array());
            dataPos = size + 0;
            ImagePage ip = this.firstPage;
            while (ip != null) {
                int header_size = ip.header.length;
                buff = ByteBuffer.allocate(header_size);
                buff.put(ip.header);
                ((Buffer) buff).position(0);
                pw.write(buff.array());
                dataPos += header_size;
                int data_size = ip.length;
                File input = new File(ip.path);
                inputstream = new FileInputStream(input);
                FileChannel fc = inputstream.getChannel();
                // Sized from the file length recorded when the page was added; the loop below
                // reads until the buffer is full before it is written.
                ByteBuffer buffer = ByteBuffer.allocate(ip.length);
                ((Buffer) buffer).position(0);
                while (buffer.remaining() > 0) {
                    fc.read(buffer);
                }
                fc.close();
                inputstream.close();
                ((Buffer) buffer).position(0);
                pw.write(buffer.array());
                dataPos += data_size;
                int trailer_size = ip.trailerBytes.length;
                ByteBuffer buffer2 = ByteBuffer.allocate(trailer_size);
                buffer2.put(ip.trailerBytes);
                ((Buffer) buffer2).position(0);
                pw.write(buffer2.array());
                dataPos += trailer_size;
                ip = ip.next;
            }
            int trailerSize1 = trailer.length;
            buff = ByteBuffer.allocate(trailerSize1);
            buff.put(trailer);
            ((Buffer) buff).position(0);
            pw.write(buff.array());
            dataPos += trailerSize1 ;
            pw.flush();
            // The stream given to the constructor is closed here.
            pw.close();
            // Restores the Locale that setPageSize replaced.
            Locale.setDefault(savedLocale);
            return true;
        } catch (Exception e) {
            // On failure the output is left partly written; only the open input file and the
            // output are closed.
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
                pw.close();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    private void setPageSize(float widthIn, float heightIn) {
        savedLocale = Locale.getDefault();
        // An English default makes the format calls produce ASCII digits; the saved Locale is
        // restored after the trailer and document are written.
        Locale.setDefault(Locale.ENGLISH);

        // Points are 1/72 inch, so an 8.5-inch width becomes 612 points.
        this.pageHeightPt = (int) (72.0f * heightIn);
        this.pageWidthPt = (int) (72.0f * widthIn);
        this.byteOffset = 0;
        // Object 0 is the free-list head with generation 65535, as the PDF format requires.
        addXrefEntry(0, this.byteOffset, 'f');
        // The comment line after the version holds high characters that mark the file as binary;
        // its byte length starts byteOffset.
        this.header = String.format("%%PDF-1.3\r\n%%%cACME%c\r\n", 255, 255).getBytes();
        this.byteOffset += this.header.length;
        this.imageCount = 0;
        // Object numbers begin at 2 because 0 is free and 1 is reserved for the page tree, which
        // is written last.
        this.nextObjectNumber = 2;
    }

    private void addXrefEntry(int objectNumber, int offset, char status) {
        int objectNumber2;
        String str;
        // −1 selects the next unassigned object number.
        if (-1 == objectNumber) {
            objectNumber2 = this.nextObjectNumber;
        } else {
            objectNumber2 = objectNumber;
        }
        if ('f' == status) {
            // Each entry is 20 bytes; for example, offset 15 gives "0000000015 00000 n" followed
            // by CRLF.
            str = String.format("%010d 65535 f\r\n", offset);
        } else {
            str = String.format("%010d 00000 %c\r\n", offset, status);
        }
        this.xrefEntries[objectNumber2] = str;
    }

    public Boolean save() {
        // Must come before writeDocument, which writes the trailer bytes built here.
        writeTrailer();
        return writeDocument(this.output);
    }

    public Boolean addImage(String path) {
        boolean colorForAlpha8 = false;
        Bitmap thumb;
        try {
            // The image is fully decoded only to read its size and config, and the bitmap is
            // recycled at once.
            thumb = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return false;
        }
        // An unreadable file adds no page and returns false.
        if (thumb == null) {
            return false;
        }
        int widthPix = thumb.getWidth();
        int heightPix = thumb.getHeight();
        Bitmap.Config imageType = thumb.getConfig();
        thumb.recycle();
        // ALPHA_8 bitmaps and one-channel JPEGs are written as grayscale images
        return addImagePage(widthPix, heightPix, path, Boolean.valueOf(imageType != Bitmap.Config.ALPHA_8 && PDFWriterOld.jpegComponents(path) != 1 ? true : colorForAlpha8));
    }

    int writeTrailer() {
        addXrefEntry(-1, this.byteOffset, 'n');
        // The catalog takes the last object number, after all page objects.
        String str = String.format("%d 0 obj\r\n<</Type/Catalog/Pages 1 0 R>>\r\nendobj\r\n", this.nextObjectNumber);
        this.byteOffset += str.length();
        // The page tree is object 1 but is placed right after the catalog.
        addXrefEntry(1, this.byteOffset, 'n');
        ImagePage ip = this.firstPage;
        String pageList = str;
        str = "";
        // Collects page references; with two pages they are "3 0 R 8 0 R", because each page uses
        // five objects starting at 2.
        while (ip != null) {
            str = str + String.format("%d 0 R ", ip.pageObjectNumber);
            ip = ip.next;
        }
        int length = str.length();
        // Drops the trailing space; with no pages the list stays empty.
        if (str.length() > 1 && str.charAt(length - 1) == ' ') {
            str = str.substring(0, length - 1);
        }
        String pages = String.format("1 0 obj\r\n<</Type /Pages /Kids [%s] /Count %d>>\r\nendobj\r\n", str, this.pageCount);
        str = pageList + pages;
        this.byteOffset += pages.length();
        // startxref must name this offset, where the xref keyword begins.
        int xrefPosition = this.byteOffset;
        // The section spans objects 0 through the catalog, hence nextObjectNumber + 1 entries.
        String xrefTable = String.format("xref\r\n0 %d\r\n", this.nextObjectNumber + 1);
        str += xrefTable;
        this.byteOffset += xrefTable.length();
        for (length = 0; length <= this.nextObjectNumber; length++) {
            String entry = String.format("%s", this.xrefEntries[length]);
            str += entry;
            this.byteOffset += entry.length();
        }
        // Root names the catalog, and Size matches the number of xref entries.
        String trailerString = String.format("trailer\r\n<</Root %d 0 R /Size %d>>\r\n", this.nextObjectNumber, this.nextObjectNumber + 1);
        str += trailerString;
        this.byteOffset += trailerString.length();
        String startxref = String.format("startxref\r\n%d\r\n%%%%EOF\r\n", xrefPosition);
        str += startxref;
        this.byteOffset += startxref.length();
        this.trailer = str.getBytes();
        int headerLength = this.header.length;
        int trailerLength = this.trailer.length;
        // total document size, or 0 when header, trailer or page data is missing
        int dest = headerLength > 0 && trailerLength > 0 && this.byteOffset > headerLength + trailerLength ? this.byteOffset : 0;
        Locale.setDefault(this.savedLocale);
        return dest;
    }
}
