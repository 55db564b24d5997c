/*
 * Builds absolute paths to the effect resource folders (compose makeup, filters, license, models,
 * stickers), each rooted at the directory Config.getResourcePath gives for the stored context.
 * Every getter recomputes its path on each call, so the only shared state is that context.
 * getFilterPath(String) builds on getFilterPath().
 */
package com.zego.byted_effects.effect;

import android.content.Context;

import com.zego.meiyan.labcv.core.Config;
import com.zego.meiyan.labcv.core.effect.EffectResourceProvider;

import java.io.File;

public class EffectResourceHelper implements EffectResourceProvider {

    private Context mContext;

    public EffectResourceHelper(Context context) {
        this.mContext = context;
    }

    @Override
    public String getComposePath() {
        File tmp = new File(Config.getResourcePath(mContext), "ComposeMakeup.bundle");
        tmp = new File(tmp, "ComposeMakeup");
        // Unlike the other getters, this adds a trailing separator, so callers can append a node
        // name straight onto the returned string.
        return tmp.getAbsolutePath() + File.separator;
    }

    @Override
    public String getFilterPath() {
        File tmp = new File(Config.getResourcePath(mContext), "FilterResource.bundle");
        tmp = new File(tmp, "Filter");
        return tmp.getAbsolutePath();
    }

    @Override
    public String getLicensePath() {
        File tmp = new File(Config.getResourcePath(mContext), "LicenseBag.bundle");
        tmp = new File(tmp, "sampleapp_20230221_20250221_com.example.sampleapp_4.3.2_97.licbag");
        return tmp.getAbsolutePath();
    }

    @Override
    public String getModelPath() {
        File tmp = new File(Config.getResourcePath(mContext), "ModelResource.bundle");
        // Appending an empty child leaves the bundle directory itself as the returned path.
        tmp = new File(tmp,"");
        return tmp.getAbsolutePath();
    }

    @Override
    public String getStickerPath(String fileName) {
        File tmp = new File(new File(Config.getResourcePath(mContext)), "StickerResource.bundle");
        tmp = new File(tmp, fileName);
        return tmp.getAbsolutePath();
    }

    @Override
    public String getFilterPath(String filterName) {
        return new File(getFilterPath(), filterName).getAbsolutePath();
    }
}
