// Stand-in for the DNS connect-config server (the URL of the service-info key CONNECT_CONFIG_REFRESH):
// serves the DNS optimisation settings and, as its records, host names with their IPs on this machine.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1 at the given port (0: any free one). Its records are hosts-file text
 * ("ip name [alias...]" per line, # comments), e.g. stubs/data/hosts; a request to
 * {@link #PATH} is answered {"dm_error":0,"data":{"enable":..,"strategy":..,"ipv6_first":true,
 * "hosts":[{"host":..,"ips":[..]}]}}, any other path 404.
 */
public class ConnectConfigServer implements AutoCloseable {
    public static final String PATH = "/api/connect/config";

    private final HttpServer server;
    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private final boolean enable;
    private final int strategy;

    public ConnectConfigServer(int port, String hostsText, boolean enable, int strategy) throws IOException {
        this.enable = enable;
        this.strategy = strategy;
        for (String line : hostsText.split("\n")) {
            int comment = line.indexOf('#');
            String[] parts = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                List<String> ips = records.computeIfAbsent(parts[i], k -> new ArrayList<>());
                if (!ips.contains(parts[0])) {
                    ips.add(parts[0]);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            boolean found = PATH.equals(exchange.getRequestURI().getPath());
            byte[] body = (found ? config() : "{\"dm_error\":404,\"error_msg\":\"no such path\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private String config() {
        JsonArray hosts = new JsonArray();
        for (Map.Entry<String, List<String>> record : records.entrySet()) {
            JsonObject host = new JsonObject();
            host.addProperty("host", record.getKey());
            JsonArray ips = new JsonArray();
            record.getValue().forEach(ips::add);
            host.add("ips", ips);
            hosts.add(host);
        }
        JsonObject data = new JsonObject();
        data.addProperty("enable", enable);
        data.addProperty("strategy", strategy);
        data.addProperty("ipv6_first", true);
        data.add("hosts", hosts);
        JsonObject reply = new JsonObject();
        reply.addProperty("dm_error", 0);
        reply.add("data", data);
        return reply.toString();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
