package app.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Option;

import app.fetcher.HttpStreamFetcher;

import java.io.InputStream;

import app.model.ModelLoaderFactory;
import app.model.UrlModel;
import app.model.UrlModelCache;

/**
 * A {@link ModelLoader} that translates {@link UrlModel} into
 * {@link InputStream} data.
 */
public class HttpUrlLoader implements ModelLoader<UrlModel, InputStream> {
    /**
     * An integer option that allows the connection timeout for http(s) urls to be set for a
     * request.
     *
     * <p>Defaults to 2500ms.
     */
    public static final Option<Integer> TIMEOUT =
            Option.memory(
                    "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * When null, every model is used as given and nothing is cached.
     */
    @Nullable
    public final UrlModelCache<UrlModel, UrlModel> modelCache;

    public HttpUrlLoader(@Nullable UrlModelCache<UrlModel, UrlModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull UrlModel model, int width, int height,
                                               @NonNull Options options) {
        // Reuse an equal cached model if there is one, otherwise cache this one.
        UrlModel url = model;
        // The key uses 0,0 instead of width and height, so every size of one URL shares a single
        // cached model.
        if (modelCache != null) {
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }

        // The connect timeout comes from the request options and defaults to 2500 ms.
        int timeout = options.get(TIMEOUT);
        return new ModelLoader.LoadData<>(url, new HttpStreamFetcher(url, timeout));
    }

    @Override
    public boolean handles(@NonNull UrlModel model) {
        // Accepts every UrlModel, with no scheme check.
        return true;
    }

    /**
     * A factory for {@link HttpUrlLoader}s.
     */
    public static class HttpUrlLoaderFactory implements ModelLoaderFactory<UrlModel, InputStream> {

        /**
         * This one cache is shared by every loader this factory builds.
         */
        public final UrlModelCache<UrlModel, UrlModel> modelCache = new UrlModelCache<>(500L);

        @NonNull
        @Override
        public ModelLoader<UrlModel, InputStream> build(
                com.bumptech.glide.load.model.MultiModelLoaderFactory factories) {
            return new HttpUrlLoader(modelCache);
        }
    }
}
