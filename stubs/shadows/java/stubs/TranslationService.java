// Plain stand-in for the outside translation service (OcrResultActions.translateServerUrl): it
// takes the POSTed text and the two-letter target code "to" and answers the text unchanged, since no
// translation engine is at hand here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

public class TranslationService {
    /** Answers path on an existing server. */
    public static void register(HttpServer server, String path) {
        server.createContext(path, TranslationService::serve);
    }

    /** Starts a server of its own on the port of url. */
    public static HttpServer start(String url) throws IOException {
        URL u = new URL(url);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", u.getPort()), 0);
        register(server, u.getPath());
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // The target must be a two-letter language code.
        if (!"POST".equals(exchange.getRequestMethod()) || query == null
                || !query.matches("to=[a-z]{2}")) {
            OcrPackServer.send(exchange, 400, new byte[0]);
            return;
        }
        byte[] text = exchange.getRequestBody().readAllBytes();
        OcrPackServer.send(exchange, 200, text);
    }
}
