// Stand-in for the app's backend (apps.memberhub.example, apps.vendor.example and the login host
// www.fire-local.example), which can't be had here. The hosts file maps those names to this machine;
// the server answers HTTPS on 127.0.0.1:443 with the certificate in stub.p12 (password changeit), and
// HTTP on port 80, computing each answer from the request and the files beside it:
//   ...?action=applogin&username=U&password=MD5   "OK" when "U:MD5" is a line of members, else a page
//                                                 with errortext and "<b>Incorrect"
//   /pushmessaging/register.php, resetbadgecount.php   recorded (as every request is), "OK"
//   /getclientparams.php?siteid=X                 the settings line in www/sites/X
//   any other path                                the file under www/, with an ETag from its content
//                                                 (304 when If-None-Match equals it), or 404
// By hand, as root for the ports: java stubs/backend/StubBackend.java. The tests call start().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {
    /** Every request's URI, in the order they came. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Path DIR = Paths.get("stubs", "backend").toAbsolutePath();
    private static final Path WWW = DIR.resolve("www");
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the servers; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("stub.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)}) {
            server.createContext("/", StubBackend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        exchange.getResponseHeaders().set("Connection", "close");
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        if ("applogin".equals(query.get("action"))) {
            boolean member = Files.readAllLines(DIR.resolve("members")).contains(query.get("username") + ":" + query.get("password"));
            body = member ? "OK" : "<p class=\"errortext\"><b>Incorrect username or password.</b></p>";
        } else if (uri.getPath().startsWith("/pushmessaging/")) {
            body = "OK";
        } else {
            String name = uri.getPath().equals("/getclientparams.php") ? "sites/" + query.get("siteid") : uri.getPath().substring(1);
            Path file = WWW.resolve(name).normalize();
            if (!file.startsWith(WWW) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] content = Files.readAllBytes(file);
            String etag = "\"" + Integer.toHexString(Arrays.hashCode(content)) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            boolean unchanged = etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
            exchange.sendResponseHeaders(unchanged ? 304 : 200, unchanged ? -1 : content.length);
            exchange.getResponseBody().write(unchanged ? new byte[0] : content);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
