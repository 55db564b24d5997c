/*
 * Checks ObjectKey and EmptySignature by feeding them into one SHA-256 digest, the way a disk
 * cache combines keys, and by comparing them with equals.
 */
package cache.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CacheKeysTest {

    private static byte[] digest(cache.CacheKey... keys) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (cache.CacheKey key : keys) {
            // as Glide's disk cache names an entry
            key.updateDiskCacheKey(md);
        }
        return md.digest();
    }

    @Test
    public void objectKeyDigestsToStringAndComparesTheObject() throws Exception {
        byte[] expected = MessageDigest.getInstance("SHA-256")
                .digest("a/b".getBytes(StandardCharsets.UTF_8));
        // ObjectKey digests the UTF-8 bytes of its object's toString, so the result equals hashing
        // "a/b" directly.
        assertArrayEquals(expected, digest(new ObjectKey("a/b")));
        assertEquals(new ObjectKey("a/b"), new ObjectKey("a/b"));
        assertEquals(new ObjectKey("a/b").hashCode(), new ObjectKey("a/b").hashCode());
        // same text, different objects: one digest, yet not equal
        ObjectKey builder = new ObjectKey(new StringBuilder("a/b"));
        assertArrayEquals(expected, digest(builder));
        // Equality compares the wrapped objects, and a StringBuilder never equals a String, so
        // equal digests do not mean equal keys.
        assertNotEquals(new ObjectKey("a/b"), builder);
    }

    @Test
    public void emptySignatureAddsNothingToACombinedDigest() throws Exception {
        ObjectKey key = new ObjectKey(42);
        // Appending EmptySignature after a key leaves the combined digest unchanged.
        assertArrayEquals(digest(key), digest(key, EmptySignature.getInstance()));
        assertEquals(EmptySignature.INSTANCE, EmptySignature.getInstance());
    }

    @Test(expected = NullPointerException.class)
    public void objectKeyRejectsNull() {
        // Null is rejected at construction.
        new ObjectKey(null);
    }
}
