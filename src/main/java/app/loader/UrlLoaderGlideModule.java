/*
 * Plugs the app's own loaders into Glide when Glide builds its registry, and changes none of the
 * builder options.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.net.URL;

import app.model.UrlModel;

/**
 * Registers the app's loaders in front of Glide's own: {@link UrlModel}, http(s) {@link Uri} and
 * {@link URL} to {@link InputStream}. Glide finds it through its meta-data in the manifest.
 */
public class UrlLoaderGlideModule implements GlideModule {

    /**
     * Left empty, so Glide's default caches, pools and decode settings apply.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts each loader ahead of any loader Glide already has for the same model and
        // data types. For these three model types the app's loaders are tried first, and Glide's
        // built-in ones come after them.
        registry.prepend(UrlModel.class, InputStream.class, new HttpUrlLoader.HttpUrlLoaderFactory())
                .prepend(Uri.class, InputStream.class, new UriLoader.UriLoaderFactory())
                .prepend(URL.class, InputStream.class, new UrlLoader.UrlLoaderFactory());
    }
}
