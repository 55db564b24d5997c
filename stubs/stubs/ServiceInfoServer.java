// Stand-in for the service-info server: answers the update URL that ServiceInfoConfigParser.getBackupUpdateUrl
// gives (<host>/api/v2/base/serviceinfo/info) with a ServiceInfoModel JSON built from its own data file.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on 127.0.0.1 at the given port (0: any free one). The data file is a JSON array of
 * {"key":..,"url":..}, read again for every request, in which "${name}" is replaced by the value
 * given for name. Answers {"dm_error":0,"error_msg":"","data":{"md5":..,"server":[..]}}, md5 being
 * the hex MD5 of the server array's JSON text; an unreadable or malformed data file gives HTTP 500
 * with dm_error 500, any other path 404.
 */
public class ServiceInfoServer implements AutoCloseable {
    public static final String PATH = "/api/v2/base/serviceinfo/info";

    private final HttpServer server;
    private final Path dataFile;
    private final Map<String, String> vars;
    public final AtomicInteger requests = new AtomicInteger();

    public ServiceInfoServer(int port, Path dataFile, Map<String, String> vars) throws IOException {
        this.dataFile = dataFile;
        this.vars = vars;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject reply = new JsonObject();
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            reply.addProperty("dm_error", 404);
            reply.addProperty("error_msg", "no such path");
        } else {
            requests.incrementAndGet();
            try {
                String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
                for (Map.Entry<String, String> var : vars.entrySet()) {
                    text = text.replace("${" + var.getKey() + "}", var.getValue());
                }
                JsonArray servers = new JsonArray();
                for (JsonElement entry : JsonParser.parseString(text).getAsJsonArray()) {
                    JsonObject server = new JsonObject();
                    server.addProperty("key", entry.getAsJsonObject().get("key").getAsString());
                    server.addProperty("url", entry.getAsJsonObject().get("url").getAsString());
                    servers.add(server);
                }
                JsonObject data = new JsonObject();
                data.addProperty("md5", md5(servers.toString()));
                data.add("server", servers);
                status = 200;
                reply.addProperty("dm_error", 0);
                reply.addProperty("error_msg", "");
                reply.add("data", data);
            } catch (IOException | RuntimeException e) {
                status = 500;
                reply.addProperty("dm_error", 500);
                reply.addProperty("error_msg", "bad data file: " + e);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host to give the app (IKEnv's service-info host): http://127.0.0.1:port.
     */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * -Dserviceinfo.port (default 18610, the production host in the manifest), -Dserviceinfo.data
     * (default stubs/data/service-info.json), and every -Dserviceinfo.var.NAME=VALUE for ${NAME}.
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> vars = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("serviceinfo.var.")) {
                vars.put(name.substring("serviceinfo.var.".length()), System.getProperty(name));
            }
        }
        ServiceInfoServer server = new ServiceInfoServer(Integer.getInteger("serviceinfo.port", 18610),
                Paths.get(System.getProperty("serviceinfo.data", "stubs/data/service-info.json")), vars);
        System.out.println("service-info server on " + server.host() + PATH);
    }
}
