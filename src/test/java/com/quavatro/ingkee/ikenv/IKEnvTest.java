/*
 * Checks IKEnv's environment handling. init picks the default and current environment and pushes
 * the matching app token to AtomManager. switchEnv notifies observers, stores the choice in the
 * ikenv_config preferences and pushes the new token. The stored choice is dropped on the first
 * open after an update over an existing install. IKEnvironmentManager and PackageInfoUtils keep
 * state in a singleton and static fields, so restartProcess resets them by reflection before each
 * test and wherever a new process is imitated.
 */
package com.quavatro.ingkee.ikenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.environment.IKEnvironmentManager;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;
import com.quavatro.ingkee.ikenv.utils.PackageInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IKEnvTest {

    private static final String PRODUCTION_TOKEN = "210d3e58b5826549f13062b5056615f6";
    private static final String QA_TOKEN = "ae48e9b68c01b2277c2ac626135d5da0";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the app token so each test sees the value set by init, not one left by an earlier
        // test.
        AtomManager.getInstance().getAtomBuilder().setAppToken("").build();
        restartProcess();
    }

    @Test
    public void initReadsTheManifest() {
        IKEnv.init(app);

        // With no stored choice, Production is both default and current, and its token is pushed.
        assertEquals(IKEnvironment.Production, IKEnv.geDefaultEnv());
        assertEquals(IKEnvironment.Production, IKEnv.getCurrentEnv());
        assertEquals("http://127.0.0.1:18610", IKEnv.getCurrentServiceInfoHost());
        assertEquals(new HashSet<>(Arrays.asList("qa", "beta", "production")), IKEnv.getSupportEnvList());
        assertTrue(IKEnv.getCurrentEnvConfig().isEmpty());
        assertEquals(PRODUCTION_TOKEN, AtomManager.getInstance().getAtomModel().getAppToken());
    }

    @Test
    public void readsBeforeInitThrow() {
        // Both reads and switches before init throw RuntimeException with the manager's
        // not-initialized message.
        RuntimeException e = assertThrows(RuntimeException.class, IKEnv::getCurrentServiceInfoHost);
        assertEquals("IKEnvironmentManager未初始化", e.getMessage());
        assertThrows(RuntimeException.class, () -> IKEnv.switchEnv(IKEnvironment.QA));
    }

    @Test
    public void switchEnvNotifiesStoresAndPushesTheToken() throws Exception {
        IKEnv.init(app);
        List<String> calls = new ArrayList<>();
        IKEnv.registerEnvChangedObserver(new IKEnvChangedObserver() {
            @Override
            public void onFinished(@NonNull IKEnvironment newEnv) {
                calls.add("finished " + newEnv + " " + AtomManager.getInstance().getAtomModel().getAppToken());
            }

            @Override
            public void onIntending(@NonNull IKEnvironment originEnv, @NonNull IKEnvironment newEnv) {
                // Recording the current env here shows the switch has not happened yet when
                // onIntending runs.
                calls.add("intending " + originEnv + "->" + newEnv + " current " + IKEnv.getCurrentEnv());
            }
        });

        IKEnv.switchEnv(IKEnvironment.QA);

        // onIntending still sees Production as current, while onFinished already sees the QA token
        // in AtomManager.
        assertEquals(Arrays.asList("intending Production->QA current Production", "finished QA " + QA_TOKEN), calls);
        assertEquals("http://localhost:18612", IKEnv.getCurrentServiceInfoHost());
        // The choice is saved as lower-case "qa" under current_env.
        assertEquals("qa", envPrefs().getString("current_env", null));

        // After a simulated restart, init restores QA from preferences while the default stays
        // Production.
        restartProcess();
        IKEnv.init(app);
        assertEquals(IKEnvironment.QA, IKEnv.getCurrentEnv());
        assertEquals(IKEnvironment.Production, IKEnv.geDefaultEnv());
    }

    @Test
    public void firstOpenAfterAnOverlayInstallDropsTheStoredEnv() throws Exception {
        // A lastUpdateTime later than firstInstallTime makes the app look updated over an existing
        // install.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        envPrefs().edit().putString("current_env", "beta").commit();

        // On this first open init removes the stored beta and falls back to the default.
        IKEnv.init(app);
        assertEquals(IKEnvironment.Production, IKEnv.getCurrentEnv());
        assertNull(envPrefs().getString("current_env", null));
        // asked again in the same process, the answer stays
        assertTrue(PackageInfoUtils.isFirstOpenAfterInstall(app));

        // a later open of the same install keeps the choice
        envPrefs().edit().putString("current_env", "beta").commit();
        // With the in-memory check state reset, init now keeps beta, so only the first open after
        // the update drops the choice.
        restartProcess();
        IKEnv.init(app);
        assertEquals(IKEnvironment.Beta, IKEnv.getCurrentEnv());
    }

    @Test
    public void anUnknownDefaultEnvStopsInit() {
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // An unrecognized default makes init throw an Error naming the supported environments; the
        // manifest value is restored in finally for the other tests.
        meta.putString("ikenv_default", "staging");
        try {
            Error e = assertThrows(Error.class, () -> IKEnv.init(app));
            assertEquals("无法识别默认环境配置 staging , 当前中台环境库仅支持如下环境配置 --> [qa, beta, production]",
                    e.getMessage());
        } finally {
            meta.putString("ikenv_default", "production");
        }
    }

    /**
     * This is the preferences file IKEnv stores current_env in.
     */
    private SharedPreferences envPrefs() {
        return app.getSharedPreferences("ikenv_config", Context.MODE_PRIVATE);
    }

    /** What a new process starts from: no loaded config, no observers, no install-check state. */
    private static void restartProcess() throws Exception {
        // Only in-memory state is reset; the preferences stay, as they would across a real
        // restart.
        IKEnvironmentManager manager = IKEnvironmentManager.getInstance();
        set(manager, IKEnvironmentManager.class, "mEnvConfig", null);
        set(manager, IKEnvironmentManager.class, "mContext", null);
        ((List<?>) get(manager, "mObservers")).clear();
        set(null, PackageInfoUtils.class, "hasUpdatedInstallHistory", false);
        set(null, PackageInfoUtils.class, "installHistoryCache", -1L);
    }

    /**
     * Reads a private field declared on the object's own class.
     */
    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Writes a field declared on type; target is null for static fields.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
