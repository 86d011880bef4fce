package com.galdatec.pdfwriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Writes a PDF of pages of one size. Each page holds JPEG files, fitted and centred and passed
 * through unchanged as DCT streams, and an invisible text layer (for example OCR words). Positions
 * and sizes on the page are in points (72 per inch), measured from the lower left corner.
 */
public class PDFWriter {

    private static final int POINTS_PER_INCH = 72;
    /** Objects every document has: catalog, page tree, font, CID font, font descriptor, ToUnicode. */
    private static final int FIXED_OBJECTS = 6;
    private static final int FONT_OBJECT = 3;

    /** Language of the text layer, written as the document's /Lang; empty when unknown. */
    private static String sLanguage = "";

    private final int mPageWidth;
    private final int mPageHeight;
    private final ArrayList<PageContent> mPages = new ArrayList<PageContent>();
    private PageContent mPage;

    private static class JPEGImage {
        String path;
        long length;
        int width;
        int height;
        int components;
    }

    private static class PageContent {
        final PDFStringBuilder content = new PDFStringBuilder();
        final ArrayList<JPEGImage> images = new ArrayList<JPEGImage>();
    }

    /**
     * Starts a document whose first page is empty; sizes are in inches.
     */
    public PDFWriter(float pageWidthInches, float pageHeightInches) {
        mPageWidth = Math.round(pageWidthInches * POINTS_PER_INCH);
        mPageHeight = Math.round(pageHeightInches * POINTS_PER_INCH);
        newPage();
    }

    public static void setLanguage(String language) {
        sLanguage = language == null ? "" : language.trim();
    }

    public void newPage() {
        mPage = new PageContent();
        mPages.add(mPage);
    }

    /**
     * Fills box with x, y, width and height of an image of the given pixel size fitted into the
     * page and centred, as addJPEGCenter places it.
     */
    public void getJPEGCenterImageBox(int imageWidth, int imageHeight, int[] box) {
        int width = mPageWidth;
        int height = mPageHeight;
        if (imageWidth > 0 && imageHeight > 0) {
            if ((long) imageWidth * mPageHeight > (long) imageHeight * mPageWidth) {
                height = (int) ((long) mPageWidth * imageHeight / imageWidth);
            } else {
                width = (int) ((long) mPageHeight * imageWidth / imageHeight);
            }
        }
        box[0] = (mPageWidth - width) / 2;
        box[1] = (mPageHeight - height) / 2;
        box[2] = width;
        box[3] = height;
    }

    /**
     * Adds the JPEG file to the current page, fitted and centred.
     */
    public void addJPEGCenter(String path) throws IOException {
        JPEGImage image = readJPEGHeader(path);
        int[] box = new int[4];
        getJPEGCenterImageBox(image.width, image.height, box);
        mPage.images.add(image);
        mPage.content.append(String.format(Locale.US, "q\n%d 0 0 %d %d %d cm\n/Im%d Do\nQ\n",
                box[2], box[3], box[0], box[1], mPage.images.size()));
    }

    /**
     * Adds invisible text with its baseline starting at x, y, in a font of the given size.
     */
    public void addText(int x, int y, int size, String text) throws UnsupportedEncodingException {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            hex.append(String.format(Locale.US, "%04X", (int) text.charAt(i)));
        }
        mPage.content.append(String.format(Locale.US, "BT\n3 Tr\n/F1 %d Tf\n%d %d Td\n<%s> Tj\nET\n",
                size, x, y, hex));
    }

    /**
     * Writes the whole document to the stream, which is flushed but left open.
     */
    public void render(OutputStream stream) throws IOException {
        int count = FIXED_OBJECTS;
        for (PageContent page : mPages) {
            count += 2 + page.images.size();
        }
        int[] offsets = new int[count + 1];
        OutputStreamWithPos out = new OutputStreamWithPos(stream);
        out.write(new PDFString("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n").getBytes());

        Dictionary catalog = dictionary("/Type /Catalog", "/Pages 2 0 R");
        if (sLanguage.length() > 0) {
            catalog.addContent("/Lang (" + sLanguage.replaceAll("[()\\\\]", "") + ")");
            catalog.addNewLine();
        }
        writeObject(out, offsets, 1, catalog, null);

        Array kids = new Array();
        int number = FIXED_OBJECTS + 1;
        for (PageContent page : mPages) {
            int pageNumber = number;
            int contentNumber = number + 1;
            number += 2;
            kids.addItem(reference(pageNumber));

            StringBuilder xObjects = new StringBuilder();
            for (int i = 0; i < page.images.size(); i++) {
                xObjects.append("/Im").append(i + 1).append(' ').append(reference(number + i)).append(' ');
            }
            Array mediaBox = new Array();
            mediaBox.addItemsFromStringArray(new String[]{"0", "0", Integer.toString(mPageWidth),
                    Integer.toString(mPageHeight)});
            writeObject(out, offsets, pageNumber, dictionary("/Type /Page", "/Parent 2 0 R",
                    "/MediaBox " + mediaBox.toPDFString(),
                    "/Contents " + reference(contentNumber),
                    "/Resources << /Font << /F1 " + reference(FONT_OBJECT) + " >> /XObject << "
                            + xObjects + ">> >>"), null);
            writeStream(out, offsets, contentNumber, dictionary(), page.content.toPDFString(), null);

            for (JPEGImage image : page.images) {
                String colorSpace = image.components == 1 ? "/DeviceGray"
                        : image.components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
                writeStream(out, offsets, number++, dictionary("/Type /XObject", "/Subtype /Image",
                        "/Width " + image.width, "/Height " + image.height,
                        "/ColorSpace " + colorSpace, "/BitsPerComponent 8", "/Filter /DCTDecode"),
                        null, image);
            }
        }
        writeObject(out, offsets, 2, dictionary("/Type /Pages", "/Kids " + kids.toPDFString(),
                "/Count " + mPages.size()), null);

        writeObject(out, offsets, FONT_OBJECT, dictionary("/Type /Font", "/Subtype /Type0",
                "/BaseFont /Helvetica", "/Encoding /Identity-H", "/DescendantFonts [ 4 0 R ]",
                "/ToUnicode 6 0 R"), null);
        writeObject(out, offsets, 4, dictionary("/Type /Font", "/Subtype /CIDFontType2",
                "/BaseFont /Helvetica",
                "/CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >>",
                "/FontDescriptor 5 0 R", "/DW 500", "/CIDToGIDMap /Identity"), null);
        writeObject(out, offsets, 5, dictionary("/Type /FontDescriptor", "/FontName /Helvetica",
                "/Flags 32", "/FontBBox [ -166 -225 1000 931 ]", "/ItalicAngle 0", "/Ascent 718",
                "/Descent -207", "/CapHeight 718", "/StemV 88"), null);
        writeStream(out, offsets, 6, dictionary(), new PDFString(toUnicodeMap()), null);

        int xref = out.getPosition();
        PDFStringBuilder table = new PDFStringBuilder();
        table.append("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
        for (int i = 1; i <= count; i++) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offsets[i]));
        }
        table.append("trailer\n");
        table.append(dictionary("/Size " + (count + 1), "/Root 1 0 R").toPDFString());
        table.append("startxref\n" + xref + "\n%%EOF\n");
        table.toPDFString().writeTo(out);
        out.flush();
    }

    private static Dictionary dictionary(String... entries) throws UnsupportedEncodingException {
        Dictionary dictionary = new Dictionary();
        for (String entry : entries) {
            dictionary.addContent(entry);
            dictionary.addNewLine();
        }
        return dictionary;
    }

    private static String reference(int number) throws UnsupportedEncodingException {
        IndirectIdentifier identifier = new IndirectIdentifier();
        identifier.setNumber(number);
        return identifier.toPDFString() + " R";
    }

    private static void writeObject(OutputStreamWithPos out, int[] offsets, int number, Base content,
                                    PDFString tail) throws IOException {
        offsets[number] = out.getPosition();
        IndirectIdentifier identifier = new IndirectIdentifier();
        identifier.setNumber(number);
        PDFStringBuilder head = new PDFStringBuilder();
        head.append(identifier.toPDFString()).append(" obj\n").append(content.toPDFString());
        head.toPDFString().writeTo(out);
        if (tail != null) {
            tail.writeTo(out);
        }
        out.write(new PDFString("endobj\n").getBytes());
    }

    /**
     * Writes a stream object whose data is either data or the bytes of the image's file.
     */
    private static void writeStream(OutputStreamWithPos out, int[] offsets, int number, Dictionary dictionary,
                                    PDFString data, JPEGImage image) throws IOException {
        long length = image != null ? image.length : data.length();
        dictionary.addContent("/Length " + length);
        dictionary.addNewLine();
        offsets[number] = out.getPosition();
        IndirectIdentifier identifier = new IndirectIdentifier();
        identifier.setNumber(number);
        new PDFStringBuilder().append(identifier.toPDFString()).append(" obj\n")
                .append(dictionary.toPDFString()).append("stream\n").toPDFString().writeTo(out);
        if (image != null) {
            InputStream input = new FileInputStream(image.path);
            try {
                byte[] buffer = new byte[16384];
                long left = image.length;
                int read;
                while (left > 0 && (read = input.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
                if (left > 0) {
                    throw new IOException("JPEG file changed while writing: " + image.path);
                }
            } finally {
                input.close();
            }
        } else {
            data.writeTo(out);
        }
        out.write(new PDFString("\nendstream\nendobj\n").getBytes());
    }

    /**
     * Maps every two-byte code to the same UTF-16 unit, since addText writes text as UTF-16.
     */
    private static String toUnicodeMap() {
        StringBuilder map = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
                + "/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n"
                + "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
        // At most 100 ranges may stand in one bfrange block.
        for (int block = 0; block < 256; block += 100) {
            int end = Math.min(256, block + 100);
            map.append(end - block).append(" beginbfrange\n");
            for (int high = block; high < end; high++) {
                map.append(String.format(Locale.US, "<%02X00> <%02XFF> <%02X00>\n", high, high, high));
            }
            map.append("endbfrange\n");
        }
        map.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
        return map.toString();
    }

    /**
     * Reads size and colour components from the JPEG's start-of-frame marker.
     */
    private static JPEGImage readJPEGHeader(String path) throws IOException {
        JPEGImage image = new JPEGImage();
        image.path = path;
        image.length = new File(path).length();
        InputStream input = new java.io.BufferedInputStream(new FileInputStream(path));
        try {
            if (input.read() != 0xFF || input.read() != 0xD8) {
                throw new IOException("Not a JPEG file: " + path);
            }
            while (true) {
                int marker = input.read();
                while (marker == 0xFF) {
                    marker = input.read();
                }
                if (marker < 0) {
                    throw new IOException("No frame header in JPEG file: " + path);
                }
                int length = (input.read() << 8) | input.read();
                boolean frame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8
                        && marker != 0xCC;
                if (frame) {
                    input.read();
                    image.height = (input.read() << 8) | input.read();
                    image.width = (input.read() << 8) | input.read();
                    image.components = input.read();
                    return image;
                }
                long skip = length - 2;
                while (skip > 0) {
                    long skipped = input.skip(skip);
                    if (skipped <= 0) {
                        throw new IOException("No frame header in JPEG file: " + path);
                    }
                    skip -= skipped;
                }
                if (input.read() != 0xFF) {
                    throw new IOException("Broken JPEG file: " + path);
                }
            }
        } finally {
            input.close();
        }
    }
}
