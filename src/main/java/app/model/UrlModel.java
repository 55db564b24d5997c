/*
 * Wraps a web address as a Glide model, built from text or from a URL, so that the UrlModel loader
 * registered with Glide handles it.
 */
package app.model;

import com.bumptech.glide.load.model.GlideUrl;

import java.net.URL;

/**
 * A http(s) address to load, as Glide's {@link GlideUrl}: equality and cache key come from the
 * address text.
 */
public class UrlModel extends GlideUrl {

    public UrlModel(String url) {
        super(url);
    }

    public UrlModel(URL url) {
        super(url);
    }
}
