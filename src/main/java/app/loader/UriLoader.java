/*
 * Glide model loader for Android Uri values. handles accepts only http and https schemes.
 * buildLoadData turns the Uri's string form into a UrlModel and delegates to the
 * UrlModel-to-InputStream loader that the factory obtains from Glide's MultiModelLoaderFactory.
 * Width, height and options pass through unchanged.
 */
package app.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.model.ModelLoaderFactory;
import app.model.UrlModel;

/**
 * Loads an {@link java.io.InputStream} for http and https {@link android.net.Uri}s by
 * delegating to a loader for {@link UrlModel}s.
 */
public class UriLoader implements ModelLoader<Uri, InputStream> {

    public static final Set<String> SCHEMES;

    public final ModelLoader<UrlModel, InputStream> urlLoader;

    public UriLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri model, int width, int height,
                                               @NonNull Options options) {
        return urlLoader.buildLoadData(new UrlModel(model.toString()), width, height, options);
    }

    @Override
    public boolean handles(@NonNull Uri model) {
        // getScheme gives null for a relative Uri, and a HashSet lookup of null simply returns
        // false here.
        return SCHEMES.contains(model.getScheme());
    }

    /**
     * A factory for {@link UriLoader UriLoaders}.
     */
    public static class UriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(
                com.bumptech.glide.load.model.MultiModelLoaderFactory factories) {
            // The delegate is whatever loader is registered for UrlModel to InputStream, looked up
            // each time a loader is built.
            return new UriLoader(
                    factories.build(UrlModel.class, InputStream.class));
        }
    }

    static {
        // Unmodifiable, so the accepted schemes cannot change at runtime.
        SCHEMES = Collections.unmodifiableSet(
                new HashSet<>(
                        Arrays.asList(
                                "http", "https"
                        )));
    }
}
