/*
 * Declares one off-screen draw operation taking a texture ID, its format, size, rotation, a
 * horizontal-flip flag and a screen-rendering flag.
 */
package com.zego.byted_effects.effect;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

public interface TextureFormatter {

    public int drawFrameOffScreen(final int imageTex, final BytedEffectConstants.TextureFormat texType,
                                  final int w, final int h,int rotation, boolean flipH, final boolean togetherWithScreenRendering);
}
