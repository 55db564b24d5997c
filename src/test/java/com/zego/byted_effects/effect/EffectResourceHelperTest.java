/*
 * Checks that the resource root resolves to a "resource" folder under the app's files directory,
 * and that each EffectResourceHelper path is that root plus a fixed bundle path, with any name
 * argument appended after a slash.
 */
package com.zego.byted_effects.effect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zego.meiyan.labcv.core.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectResourceHelperTest {

    @Test
    public void pathsLieUnderTheResourceRoot() {
        Context context = RuntimeEnvironment.getApplication();
        String root = Config.getResourcePath(context);
        assertEquals(new File(context.getFilesDir(), "resource").getAbsolutePath(), root);
        EffectResourceHelper helper = new EffectResourceHelper(context);
        // The compose path alone ends in a slash; the filter, model, sticker and license paths are
        // compared without a trailing one.
        assertEquals(root + "/ComposeMakeup.bundle/ComposeMakeup/", helper.getComposePath());
        assertEquals(root + "/FilterResource.bundle/Filter", helper.getFilterPath());
        assertEquals(root + "/FilterResource.bundle/Filter/Filter_01", helper.getFilterPath("Filter_01"));
        assertEquals(root + "/ModelResource.bundle", helper.getModelPath());
        // The sticker argument is appended as given, its inner slash included.
        assertEquals(root + "/StickerResource.bundle/stickers/cat", helper.getStickerPath("stickers/cat"));
        assertEquals(root + "/LicenseBag.bundle/"
                        + "sampleapp_20230221_20250221_com.example.sampleapp_4.3.2_97.licbag",
                helper.getLicensePath());
    }
}
