// Stand-in for the OCR language server (AppConfig.ocrServerUrl): a small local HTTP server that
// lists the language packs found in Debian's tessdata folder as index.txt and serves each one as
// <code>.zip holding tessdata/<code>.traineddata.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OcrPackServer {
    public static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    /** Starts a server on the port of baseUrl, answering under its path (e.g. "/ocr/"). */
    public static HttpServer start(String baseUrl) throws IOException {
        URL url = new URL(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> serve(exchange, url.getPath()));
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, String base) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(base.length());
        File[] packs = new File(TESSDATA).listFiles((dir, n) -> n.endsWith(".traineddata"));
        if (name.equals("index.txt")) {
            StringBuilder index = new StringBuilder();
            for (File pack : packs) {
                index.append(pack.getName(), 0, pack.getName().indexOf('.')).append('\n');
            }
            send(exchange, 200, index.toString().getBytes("UTF-8"));
            return;
        }
        File pack = new File(TESSDATA, name.replace(".zip", ".traineddata"));
        if (!name.endsWith(".zip") || name.contains("/") || !pack.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
            zip.putNextEntry(new ZipEntry("tessdata/" + pack.getName()));
            Files.copy(pack.toPath(), zip);
            zip.closeEntry();
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
