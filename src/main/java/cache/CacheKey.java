/*
 * Narrows Glide's Key so that implementers write only updateDigest. updateDiskCacheKey forwards to
 * it, so both feed the same bytes into the digest.
 */
package cache;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide's {@link Key}: a key writes the bytes that identify it into a digest, whose result names
 * the entry in the disk cache.
 */
public interface CacheKey extends Key {

    void updateDigest(@NonNull MessageDigest messageDigest);

    @Override
    default void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        updateDigest(messageDigest);
    }
}
