/*
 * Checks that HttpClientHolder builds its OkHttpClient once and reuses it, and that a client
 * assigned to its field replaces the built one.
 */
package app.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import okhttp3.OkHttpClient;

public class HttpClientHolderTest {

    @Test
    public void buildsTheClientOnceUnlessOneWasAssigned() {
        HttpClientHolder holder = new HttpClientHolder();
        OkHttpClient built = holder.getClient();
        assertNotNull(built);
        assertSame(built, holder.getClient());
        OkHttpClient assigned = new OkHttpClient();
        // Assigning the field directly replaces the cached client for every later getClient call.
        holder.client = assigned;
        assertSame(assigned, holder.getClient());
    }
}
