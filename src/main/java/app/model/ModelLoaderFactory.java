/*
 * Lets loader factories implement only build, because teardown already has an empty default here.
 */
package app.model;

/**
 * Glide's factory of model loaders. The loaders hold nothing to free, so teardown does nothing.
 */
public interface ModelLoaderFactory<T, Y>
        extends com.bumptech.glide.load.model.ModelLoaderFactory<T, Y> {

    @Override
    default void teardown() {
        // Do nothing.
    }
}
