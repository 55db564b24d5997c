/*
 * Serves a 50,000-byte body from a local HttpServer and reads it twice through the single
 * data-source factory that ExoPlayer2CacheUtil hands out. The first read must fill the cache with
 * the whole file under files/videos. The second must come from the cache, which the request
 * counter proves by staying at one.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayer2CacheUtilTest {

    /**
     * Opens the source, copies it in 4 KB chunks until read returns -1 for end of input, and
     * closes it even if a read throws.
     */
    private static byte[] readAll(DataSource source, Uri uri) throws Exception {
        source.open(new DataSpec(uri));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = source.read(buf, 0, buf.length)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            source.close();
        }
    }

    // One test only: the factory (and its SimpleCache) is built once per class loader.
    @Test
    public void oneCacheFactoryUnderFilesVideosThatKeepsWhatItRead() throws Exception {
        byte[] video = new byte[50_000];
        for (int i = 0; i < video.length; i++) {
            // A non-constant byte pattern makes a misplaced or reordered chunk fail the
            // comparison.
            video[i] = (byte) (i * 31);
        }
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            requests.incrementAndGet();
            // The length is given in the headers, so the response is sent fixed-length rather than
            // chunked.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        try {
            DataSource.Factory factory = ExoPlayer2CacheUtil.getInstance().getCacheFactory(context);
            assertSame(factory, ExoPlayer2CacheUtil.getInstance().getCacheFactory(context));

            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4");
            assertArrayEquals(video, readAll(factory.createDataSource(), uri));

            // The factory is a CacheDataSource.Factory, so its cache can be queried; 50,000 cached
            // bytes over the range 0 to 50,000 means every byte was stored.
            Cache cache = ((CacheDataSource.Factory) factory).getCache();
            assertEquals(video.length, cache.getCachedBytes(uri.toString(), 0, video.length));
            File dir = new File(context.getFilesDir(), "videos");
            assertTrue(dir.isDirectory() && dir.list().length > 0);
            // a second read is served from the cache
            assertArrayEquals(video, readAll(factory.createDataSource(), uri));
            // One request in all, so the second read never reached the server.
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
