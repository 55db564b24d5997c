/*
 * Lets the effect engine ask for each resource location without knowing the folder layout; two of
 * the methods take a name and return a path for it.
 */
package com.zego.meiyan.labcv.core.effect;

/**
 * Where the effect engine finds its resources: absolute paths of folders and files.
 */
public interface EffectResourceProvider {

    /**
     * Folder of the composer (makeup) nodes, ending with a separator.
     */
    String getComposePath();

    String getFilterPath();

    String getLicensePath();

    String getModelPath();

    String getStickerPath(String fileName);

    String getFilterPath(String filterName);
}
