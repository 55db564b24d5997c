/*
 * Glide model loader that accepts any java.net.URL, wraps it in a UrlModel, and delegates loading
 * to the UrlModel-to-InputStream loader supplied by its factory from Glide's
 * MultiModelLoaderFactory.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.net.URL;

import app.model.ModelLoaderFactory;
import app.model.UrlModel;

public class UrlLoader implements ModelLoader<URL, InputStream> {

    public final ModelLoader<UrlModel, InputStream> urlLoader;

    public UrlLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull URL model, int width, int height,
                                               @NonNull Options options) {
        // Width, height and options pass to the delegate unchanged.
        return urlLoader.buildLoadData(new UrlModel(model), width, height, options);
    }

    @Override
    public boolean handles(@NonNull URL model) {
        // Every URL is accepted whatever its protocol, unlike UriLoader, which checks the scheme.
        return true;
    }

    /**
     * A factory for {@link UrlLoader UrlLoaders}.
     */
    public static class UrlLoaderFactory implements ModelLoaderFactory<URL, InputStream> {
        @NonNull
        @Override
        public ModelLoader<URL, InputStream> build(
                com.bumptech.glide.load.model.MultiModelLoaderFactory factories) {
            return new UrlLoader(
                    factories.build(UrlModel.class, InputStream.class));
        }
    }
}
