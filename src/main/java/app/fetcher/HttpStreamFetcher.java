/*
 * Uses Glide's HttpUrlFetcher unchanged for UrlModel addresses; the constructor only forwards the
 * model and the timeout.
 */
package app.fetcher;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import app.model.UrlModel;

/**
 * Fetches the bytes of a {@link UrlModel} over HttpURLConnection (Glide's {@link HttpUrlFetcher}),
 * with {@code timeout} ms as the connect and read timeout.
 */
public class HttpStreamFetcher extends HttpUrlFetcher {

    public HttpStreamFetcher(UrlModel url, int timeout) {
        super(url, timeout);
    }
}
