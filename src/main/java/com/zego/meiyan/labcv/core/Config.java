/*
 * Works out where effect resource bundles live on disk, under the app's private files folder,
 * which needs no storage permission.
 */
package com.zego.meiyan.labcv.core;

import android.content.Context;

import java.io.File;

public class Config {

    /**
     * Root folder of the effect resource bundles (ComposeMakeup.bundle, FilterResource.bundle,
     * LicenseBag.bundle, ModelResource.bundle, StickerResource.bundle): "resource" in the app's
     * private files folder.
     */
    public static String getResourcePath(Context context) {
        // Only builds the path; the folder is neither created nor checked here.
        return new File(context.getFilesDir(), "resource").getAbsolutePath();
    }
}
