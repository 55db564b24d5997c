/*
 * Leaves Glide's bounded model cache as it is; the constructor only passes on the maximum entry
 * count.
 */
package app.model;

import com.bumptech.glide.load.model.ModelCache;

/**
 * Glide's {@link ModelCache}: keeps at most {@code size} models, keyed by model, width and height,
 * dropping the least recently used.
 */
public class UrlModelCache<A, B> extends ModelCache<A, B> {

    public UrlModelCache(long size) {
        super(size);
    }
}
