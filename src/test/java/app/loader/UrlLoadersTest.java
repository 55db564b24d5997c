/*
 * Runs Glide as the app configures it against a local JDK HttpServer with two routes. /img returns
 * fixed bytes, and /slow sleeps three seconds and then closes without a response. Tests take the
 * first loader Glide's registry offers for a model and check its type, the cache key it builds and
 * what its fetcher yields. fetch runs a fetcher on the test thread and collects the bytes or the
 * failure. Glide is torn down after each test so that the singleton and its registry are rebuilt
 * for the next one.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.UrlModel;

@RunWith(RobolectricTestRunner.class)
public class UrlLoadersTest {
    /**
     * Arbitrary bytes that every download must reproduce exactly.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * A cached pool runs both the server's handlers and the off-thread Glide waits, so a sleeping
     * handler does not block other requests.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private Registry registry;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img", exchange -> {
            // Passing the exact length makes the JDK server send a fixed Content-Length rather
            // than chunked encoding.
            exchange.sendResponseHeaders(200, IMAGE.length);
            exchange.getResponseBody().write(IMAGE);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // Sleeps well past the 300 ms timeout used in timeoutOptionBoundsTheFetch, then
                // closes without ever sending headers.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Glide as the app has it: the manifest names UrlLoaderGlideModule
        registry = Glide.get(RuntimeEnvironment.getApplication()).getRegistry();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop(0);
        pool.shutdownNow();
    }

    @Test
    public void glideLoadsUriAndUrlThroughTheAppsLoaders() throws Exception {
        Uri uri = Uri.parse(base + "/img");
        URL url = new URL(base + "/img");
        assertTrue(loaderFor(uri) instanceof UriLoader);
        assertTrue(loaderFor(url) instanceof UrlLoader);
        // a future target is waited on off the main thread
        File fromUri = pool.submit(() -> Glide.with(RuntimeEnvironment.getApplication()).download(uri).submit().get()).get();
        assertArrayEquals(IMAGE, Files.readAllBytes(fromUri.toPath()));
        // A URL model goes through the same download path, and the returned File must hold exactly
        // the served bytes.
        File fromUrl = pool.submit(() -> Glide.with(RuntimeEnvironment.getApplication()).download(url).submit().get()).get();
        assertArrayEquals(IMAGE, Files.readAllBytes(fromUrl.toPath()));
    }

    @SuppressWarnings("unchecked")
    private <M> ModelLoader<M, InputStream> loaderFor(M model) {
        // Only the first loader is returned; the type assertions rely on the app's loader coming
        // before Glide's defaults.
        return (ModelLoader<M, InputStream>) registry.getModelLoaders(model).get(0);
    }

    /** Runs the fetcher (it works on the calling thread) and returns the bytes or the failure. */
    private static Object fetch(DataFetcher<InputStream> fetcher) {
        // A one-element array lets the anonymous callback store a result that the enclosing method
        // can return.
        Object[] out = new Object[1];
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[256];
                    // The loop stops at end of stream (-1), and the > 0 test also ends it on a
                    // zero-length read.
                    for (int n; (n = data.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    out[0] = bytes.toByteArray();
                } catch (Exception e) {
                    out[0] = e;
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                out[0] = e;
            }
        });
        // cleanup runs after the callback has drained the stream, releasing whatever the fetcher
        // opened.
        fetcher.cleanup();
        // Stays null if the fetcher called neither callback.
        return out[0];
    }

    @Test
    public void httpUriIsFetchedThroughTheRegisteredUrlLoader() {
        Uri uri = Uri.parse(base + "/img");
        ModelLoader.LoadData<InputStream> data =
                loaderFor(uri).buildLoadData(uri, 100, 100, new Options());
        // For a Uri, the source key is a UrlModel equal to one built from the same text.
        assertEquals(new UrlModel(base + "/img"), data.sourceKey);
        assertArrayEquals(IMAGE, (byte[]) fetch(data.fetcher));
    }

    @Test
    public void urlIsHandedOnAsUrlModel() throws Exception {
        URL url = new URL(base + "/img");
        ModelLoader.LoadData<InputStream> data =
                loaderFor(url).buildLoadData(url, 1, 1, new Options());
        // A URL is wrapped as UrlModel(URL), and equality with a newly built one shows that the
        // key compares by value.
        assertEquals(new UrlModel(url), data.sourceKey);
    }

    @Test
    public void equalModelsShareOneCachedModelAcrossSizes() {
        Uri uri = Uri.parse(base + "/img");
        ModelLoader<Uri, InputStream> loader = loaderFor(uri);
        Object first = loader.buildLoadData(uri, 10, 10, new Options()).sourceKey;
        Object second = loader.buildLoadData(Uri.parse(base + "/img"), 300, 200, new Options()).sourceKey;
        // assertSame rather than assertEquals: equal Uris get the very same key object whatever
        // the requested size.
        assertSame(first, second);
    }

    @Test
    public void timeoutOptionBoundsTheFetch() {
        // the UrlModel loader itself (for a Uri, Glide's own GlideUrl loader is tried after it)
        UrlModel model = new UrlModel(base + "/slow");
        // HttpUrlLoader.TIMEOUT is set to 300, well under the three seconds /slow takes to close.
        Options options = new Options().set(HttpUrlLoader.TIMEOUT, 300);
        long start = System.nanoTime();
        Object result = fetch(loaderFor(model).buildLoadData(model, 1, 1, options).fetcher);
        long millis = (System.nanoTime() - start) / 1_000_000;
        // The timeout arrives wrapped, as the cause of the exception passed to onLoadFailed.
        assertTrue(String.valueOf(result), result instanceof Exception
                && ((Exception) result).getCause() instanceof SocketTimeoutException);
        // A limit of 2500 ms is below the server's 3000 ms sleep, so passing shows that the
        // timeout, not the server closing, ended the fetch.
        assertTrue("took " + millis + " ms", millis < 2500);
    }

    /** Whether one of the loaders Glide has for the model is the app's UriLoader. */
    private boolean uriLoaderHandles(Uri uri) {
        try {
            for (ModelLoader<Uri, ?> loader : registry.getModelLoaders(uri)) {
                if (loader instanceof UriLoader) {
                    return true;
                }
            }
        } catch (Registry.NoModelLoaderAvailableException none) {
        }
        return false;
    }

    @Test
    public void nonHttpSchemesAreNotHandled() {
        assertTrue(uriLoaderHandles(Uri.parse("https://127.0.0.1/x")));
        assertFalse(uriLoaderHandles(Uri.parse("file:///sdcard/a.png")));
        // Scheme matching is case-sensitive: "https" is taken but upper-case "HTTP" is not.
        assertFalse(uriLoaderHandles(Uri.parse("HTTP://127.0.0.1/x")));
    }
}
