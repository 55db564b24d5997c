/*
 * Checks that the HTTP client built by the app's bootstrap signs GET and POST requests. A loopback
 * HttpServer records each request's raw query and headers, and assertSigned rebuilds the expected
 * HMAC-SHA1 signature from those recorded values and compares it with the Authorization header.
 * setUp initialises Atom and sets the app token "test-secret", which is also the HMAC key the
 * check uses. PUT requests, and any request made after the token is set to "", must reach the
 * server with the query unchanged and without signing headers.
 */
package com.quavatro.ingkee.iknetworksigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.AtomModel;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.bootstrap.HttpClientInit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class IKSecureSignInterceptorTest {

    private HttpServer server;
    private String url;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them; each request overwrites the values from the one before.
     */
    private volatile String query;
    private volatile Headers headers;
    private OkHttpClient client;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            // Reading the whole body lets the client finish writing it before the response is
            // sent.
            exchange.getRequestBody().readAllBytes();
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // "uid=7" is the bare query; signed requests must arrive as "uid=7&sign_from=android".
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/user/info?uid=7";
        app = RuntimeEnvironment.getApplication();
        AtomManager.getInstance().initAtomWithoutSzlm(app);
        AtomManager.getInstance().getAtomBuilder().setAppToken("test-secret").build();
        client = HttpClientInit.createHttpClient(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(Request.Builder request) throws Exception {
        // execute() is synchronous, and the handler stores query and headers before it replies, so
        // both are set once this returns.
        client.newCall(request.url(url).build()).execute().close();
    }

    /**
     * Base64(HMAC-SHA1(bundle \n Base64(md5(body)) \n METHOD \n timestamp \n query, app token)).
     */
    private void assertSigned(String method, byte[] body) throws Exception {
        AtomModel atom = AtomManager.getInstance().getAtomModel();
        assertEquals("uid=7&sign_from=android", query);
        // The signer picks the timestamp, so the expected text takes it from the header rather
        // than predicting it.
        String timeStamp = headers.getFirst("Client-TimeStamp");
        // An empty body adds an empty field, not the MD5 of zero bytes. For the GET case the
        // signed text is therefore package + "\n\nGET\n" + timestamp +
        // "\nuid=7&sign_from=android".
        String md5 = body.length == 0 ? "" : Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        String text = app.getPackageName() + "\n" + md5 + "\n" + method + "\n" + timeStamp + "\n" + query;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        // Guards against the header comparison passing with an empty app id.
        assertFalse(atom.getAppId().isEmpty());
        assertEquals("InkeV1 " + atom.getAppId() + ":" + signature, headers.getFirst("Authorization"));
    }

    @Test
    public void getAndPostAreSigned() throws Exception {
        send(new Request.Builder().get());
        assertSigned("GET", new byte[0]);

        byte[] body = "{\"name\":\"a\"}".getBytes(StandardCharsets.UTF_8);
        send(new Request.Builder().post(RequestBody.create(MediaType.get("application/json"), body)));
        assertSigned("POST", body);
    }

    @Test
    public void putAndRequestsWithoutTokenGoUnsigned() throws Exception {
        // A PUT with a body still goes out unsigned: no sign_from is added and there is no
        // Authorization header.
        send(new Request.Builder().put(RequestBody.create(MediaType.get("text/plain"), "x")));
        assertEquals("uid=7", query);
        assertNull(headers.getFirst("Authorization"));

        // Once the token is empty, even a GET is left alone, including the Client-TimeStamp
        // header.
        AtomManager.getInstance().getAtomBuilder().setAppToken("").build();
        send(new Request.Builder().get());
        assertEquals("uid=7", query);
        assertNull(headers.getFirst("Client-TimeStamp"));
    }
}
