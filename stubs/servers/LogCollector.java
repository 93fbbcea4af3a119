/*
 * Stand-in for the analytics log collector (a server outside this project): a JDK HTTP server on
 * this machine, at the address the app is set to send to. It keeps each JSON batch it receives
 * and answers 200, or 400 to a body that is no JSON array.
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LogCollector {
    public final List<JSONArray> batches = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LogCollector(String address) throws IOException {
        URL url = new URL(address);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            int status = 200;
            try {
                batches.add(new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
