// Stand-in for the log-upload server (the service-info key CLIENT_LOG_UPLOAD): accepts the tracker's uploads and
// keeps them.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 at the given port (0: any free one). A POST to {@link #PATH} with a JSON
 * object body is kept (in {@link #uploads} and, if a file is given, appended to it as one line) and
 * answered {"dm_error":0,"error_msg":"success"}; a body that is no JSON object gets HTTP 400 with
 * dm_error 400, anything else 404/405.
 */
public class LogUploadServer implements AutoCloseable {
    public static final String PATH = "/log/upload";

    private final HttpServer server;
    private final Path file;
    public final List<JsonObject> uploads = new CopyOnWriteArrayList<>();

    public LogUploadServer(int port, Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject reply = new JsonObject();
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            try {
                JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
                uploads.add(upload);
                if (file != null) {
                    Files.write(file, (upload + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                status = 200;
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        reply.addProperty("dm_error", status == 200 ? 0 : status);
        reply.addProperty("error_msg", status == 200 ? "success" : "rejected");
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * -Dlogupload.port (default 18620, the port of the preset asset's CLIENT_LOG_UPLOAD) and
     * -Dlogupload.file (optional: each upload appended as one JSON line).
     */
    public static void main(String[] args) throws IOException {
        String file = System.getProperty("logupload.file");
        LogUploadServer server = new LogUploadServer(Integer.getInteger("logupload.port", 18620),
                file == null ? null : Paths.get(file));
        System.out.println("log-upload server on " + server.url());
    }
}
