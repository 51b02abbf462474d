/*
 * Stand-in for the EULA server, which can't be reached here: a small replacement on the JDK's own
 * HTTP server. It answers the two paths that kemcoConsetnGet and kemcoEulaClass2Get request with
 * the confirmation page and the EULA document from a folder, 404 for any other path, and prints
 * each request's query.
 *
 * Start: java stubs/EulaServer.java stubs/docs 8080
 * then run the library with -Dkemco.eula.server=http://127.0.0.1:8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class EulaServer {
    private static final String CONFIRMATION_PAGE = "/eula/confirmation_page/get_eula_confirmation_page.php";
    private static final String EULA2 = "/eula/confirmation_page/get_eula2.php";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]), System.out);
        System.out.println("EULA server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one), serving the documents in dir. */
    public static HttpServer start(final File dir, int port, final PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                log.println(exchange.getRequestURI());
                File doc = null;
                if (path.equals(CONFIRMATION_PAGE)) doc = new File(dir, "confirmation_page.txt");
                if (path.equals(EULA2)) doc = new File(dir, "eula2.html");
                byte[] body = (doc != null && doc.isFile()) ? Files.readAllBytes(doc.toPath()) : null;
                exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
