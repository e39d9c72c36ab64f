// Stand-in for the more-apps list server, which can't be had here: serves the files of
// stubs/listserver/files over HTTP on this machine. "${base}" in a served JSON file becomes this
// server's own address, so the icon links follow the port. The port is the system property
// list.port (8089 by default), which AdManager.listUrl reads too.
// Run: java -Dlist.port=8089 stubs/listserver/ListServer.java
package listserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ListServer {
    public static final File FOLDER = new File("stubs/listserver/files");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String base = "http://localhost:" + port;
        server.createContext("/", exchange -> {
            File file = new File(FOLDER, exchange.getRequestURI().getPath());
            boolean inside = file.getCanonicalPath().startsWith(FOLDER.getCanonicalPath() + File.separator);
            byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body != null && file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static int port() {
        return Integer.parseInt(System.getProperty("list.port", "8089"));
    }

    public static void main(String[] args) throws IOException {
        start(port());
        System.out.println("Serving " + FOLDER + " at http://localhost:" + port() + "/");
    }
}
