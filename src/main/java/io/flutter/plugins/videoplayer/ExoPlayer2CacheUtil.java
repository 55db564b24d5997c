/*
 * Builds one shared ExoPlayer data-source factory that fetches media over HTTP and keeps it in an
 * on-disk cache with least-recently-used eviction. The first getCacheFactory call creates the
 * cache and factory. Later calls return the same factory, whatever Context they pass.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class ExoPlayer2CacheUtil {
    public static ExoPlayer2CacheUtil getInstance() {
        return InstanceHolder.instance;
    }
    private ExoPlayer2CacheUtil(){}

    public static class InstanceHolder{
        private static ExoPlayer2CacheUtil instance = new ExoPlayer2CacheUtil();

        private InstanceHolder(){}
    }

    /**
     * Static and null until the first getCacheFactory call; after that it is never reset.
     */
    private static DataSource.Factory cacheFactory;


    public final DataSource.Factory getCacheFactory(Context context) {
        if (cacheFactory == null) {
            // The cache directory is a "videos" folder under the app's internal files directory.
            File cacheDir = new File(context.getFilesDir(), "videos");
            // Keep at most 1 GiB of cached video, evicting least recently used entries.
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024);
            // ExoPlayer permits only one SimpleCache per directory at a time, so it is built once
            // here; its index is stored through a database provider opened from the context.
            SimpleCache simpleCache = new SimpleCache(cacheDir, cacheEvictor, new StandaloneDatabaseProvider(context));
            // Reads check the cache first and, on a miss, fetch through DefaultHttpDataSource and
            // write the data into the cache.
            cacheFactory = new CacheDataSource.Factory()
                    .setCache(simpleCache)
                    .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
        }
        return cacheFactory;
    }
}
