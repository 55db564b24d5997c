/*
 * Tests AtomManager's model under Robolectric. The cases cover AtomInit.initAtom reading manifest
 * meta-data and the locale, builders merging only the fields they set, re-reading the network
 * type, and the exact messages thrown for bad manifest values. AtomManager, AppIdMeta and AtomMeta
 * are process-wide singletons, so setUp resets their cached instances, model and context by
 * reflection before every test. Renaming one of those private fields makes every test here fail
 * with NoSuchFieldException.
 */
package com.quavatro.ingkee.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Base64;

import com.quavatro.ingkee.atom.meta.AppIdMeta;
import com.quavatro.ingkee.atom.meta.AtomMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.bootstrap.AtomInit;

@RunWith(RobolectricTestRunner.class)
public class AtomManagerTest {

    /**
     * Suffix of the expected failure messages. One message uses it without its first two
     * characters, ": ".
     */
    private static final String FAQ = ": 请参照FAQ文档排查 https://code.example/docs/FAQ.md";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons outlive a test: start each one from an empty model and no cached meta
        setStatic(AppIdMeta.class, "sInstance", null);
        setStatic(AtomMeta.class, "sInstance", null);
        Field model = AtomManager.class.getDeclaredField("mAtomModel");
        model.setAccessible(true);
        // Puts back AtomModel.EMPTY, the value a failed init must leave, as checked at the end of
        // the bad-values test.
        model.set(AtomManager.getInstance(), AtomModel.EMPTY);
        Field context = AtomManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        // Clears the stored context so that no test sees the one an earlier test's init stored.
        context.set(AtomManager.getInstance(), null);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void initAtomBuildsTheModelFromTheManifestAndLocale() {
        // The fr-rCA qualifier sets the locale, which is where lca_coun CA and lca_lang fr come
        // from.
        AtomInit.initAtom(app);

        AtomModel model = AtomManager.getInstance().getAtomModel();
        assertEquals("QV1.0.0_Android", model.getCv());
        assertEquals("GF10000", model.getCc());
        assertEquals("3000000000000000", model.getLc());
        assertEquals("cXY6UVY=", model.getAppId());
        assertEquals("210d3e58b5826549f13062b5056615f6", model.getAppToken());
        assertEquals("CA", model.getLca_coun());
        assertEquals("fr", model.getLca_lang());
        // No device-id SDK is present here, so both identifiers stay empty strings.
        AtomInit.initSmidAndOaid2();
        assertEquals("", model.getSmid());
        assertEquals("", model.getOaid());
    }

    @Test
    public void buildersApplyOnlyTheirOwnValues() {
        AtomInit.initAtom(app);
        // The afid builder is taken first but built last, after the token builder. Both values
        // survive, so build applies only the fields set on that builder and does not write back a
        // snapshot of the rest.
        AtomBuilder afid = AtomManager.getInstance().getAtomBuilder().setAfid("af-1");
        AtomManager.getInstance().getAtomBuilder().setAppToken("token-2").build();
        afid.build();

        AtomModel model = AtomManager.getInstance().getAtomModel();
        assertEquals("af-1", model.getAfid());
        assertEquals("token-2", model.getAppToken());
        assertEquals("QV1.0.0_Android", model.getCv());
        // Without a qualifier the locale language is en.
        assertEquals("en", model.getLca_lang());
    }

    @Test
    public void aTokenPushedBeforeInitIsKept() {
        // A token built before init must survive initAtom, while init still fills cv from the
        // manifest.
        AtomManager.getInstance().getAtomBuilder().setAppToken("env-token").build();
        AtomInit.initAtom(app);
        assertEquals("env-token", AtomManager.getInstance().getAtomModel().getAppToken());
        assertEquals("QV1.0.0_Android", AtomManager.getInstance().getAtomModel().getCv());
    }

    @Test
    public void refreshNetworkStateReadsTheNetworkAgain() {
        // Without ACCESS_NETWORK_STATE the model records no_network.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AtomInit.initAtom(app);
        assertTrue(AtomManager.getInstance().getAtomModel().toString().contains("networkType='no_network'"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // The permission is back and the active network now has Wi-Fi with internet, so
        // refreshNetworkState must read the network again rather than keep the value init stored.
        AtomManager.getInstance().refreshNetworkState();

        String model = AtomManager.getInstance().getAtomModel().toString();
        assertTrue(model, model.contains("networkType='wifi'"));
    }

    @Test
    public void badManifestValuesThrowTheCodesMessage() throws Exception {
        // The mutable package info lets the test edit the manifest meta-data in place. Every key
        // changed here is restored in assertInitFails.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // URL-safe, unwrapped Base64 of UTF-8 text that holds a non-ASCII character. The expected
        // message embeds this value.
        String appId = Base64.encodeToString("qv:Q\u00e9".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        assertInitFails(meta, "ik_appid", appId,
                "ik_appid内容错误: 反解内容出的cv前缀含有非Ascii字符(当前ik_appid为: " + appId + "), " + FAQ.substring(2));
        assertInitFails(meta, "ik_appid", "", "ik_appid内容不能设置为空" + FAQ);
        // A null version and a null token each get a message ending in the FAQ suffix plus a
        // trailing space, unlike the two appid messages.
        assertInitFails(meta, "ik_version", null, "CV版号不能设置为空" + FAQ + " ");
        assertInitFails(meta, "ik_token", null, "appToken不能设置为空" + FAQ + " ");
        // Four failed inits still leave the model that setUp installed.
        assertSame(AtomModel.EMPTY, AtomManager.getInstance().getAtomModel());
    }

    /**
     * Sets one key, expects initAtomWithoutSzlm to throw IllegalArgumentException with exactly
     * this message, then restores the key.
     */
    private void assertInitFails(Bundle meta, String key, String value, String message) throws Exception {
        String original = meta.getString(key);
        meta.putString(key, value);
        try {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> AtomManager.getInstance().initAtomWithoutSzlm(app));
            assertEquals(message, e.getMessage());
        } finally {
            meta.putString(key, original);
            // AppIdMeta caches its instance, so the cache is cleared here; otherwise the next call
            // would still see the bad value.
            setStatic(AppIdMeta.class, "sInstance", null);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
