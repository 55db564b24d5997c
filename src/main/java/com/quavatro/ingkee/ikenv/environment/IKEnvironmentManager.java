/*
 * Keeps one process-wide instance that owns the loaded environment configuration and an
 * application context, passes reads through to that configuration, and notifies registered
 * observers around a switch. init must run first: every other public method except observer
 * registration calls checkInitState and throws until both fields are set. On the first open after
 * an overlay install, init resets the loaded configuration before using it. A switch tells
 * observers it is coming, updates the configuration, pushes the current token into the atom
 * builder, then tells observers it has finished.
 */
package com.quavatro.ingkee.ikenv.environment;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;
import com.quavatro.ingkee.ikenv.utils.IKEnvLog;
import com.quavatro.ingkee.ikenv.utils.PackageInfoUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class IKEnvironmentManager {

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String TAG = "IKEnv";

    @NonNull
    private static final IKEnvironmentManager sInstance = new IKEnvironmentManager();

    private Context mContext;
    private IKEnvironmentConfig mEnvConfig;

    /**
     * A copy-on-write list lets observers register or unregister during a dispatch without a
     * ConcurrentModificationException, since each loop walks a snapshot. It accepts duplicates, so
     * an observer added twice is notified twice, and remove drops only one copy.
     */
    private final CopyOnWriteArrayList<IKEnvChangedObserver> mObservers = new CopyOnWriteArrayList<>();

    private IKEnvironmentManager() {
        // private for singleton.
    }

    /**
     * The config is checked first, so a manager that was never initialised reports the config
     * message, not the context one.
     */
    private void checkInitState() {
        if (mEnvConfig == null) {
            throw new RuntimeException("IKEnvironmentManager未初始化");
        }
        if (mContext == null) {
            throw new RuntimeException("Context 不能为空");
        }
    }

    private void dispatchChangeFinished(@NonNull IKEnvironment newEnv) {
        for (IKEnvChangedObserver observer : mObservers) {
            if (observer != null) {
                observer.onFinished(newEnv);
            }
        }
    }

    private void dispatchChangeIntent(@NonNull IKEnvironment originEnv, @NonNull IKEnvironment newEnv) {
        for (IKEnvChangedObserver observer : mObservers) {
            if (observer != null) {
                observer.onIntending(originEnv, newEnv);
            }
        }
    }

    @NonNull
    public static IKEnvironmentManager getInstance() {
        return sInstance;
    }

    /**
     * A null or empty token leaves whatever app token the atom builder already holds.
     */
    private void setupAppToken() {
        checkInitState();
        String currentToken = mEnvConfig.getCurrentEnvToken();
        if (!TextUtils.isEmpty(currentToken)) {
            AtomManager.getInstance().getAtomBuilder().setAppToken(currentToken).build();
            IKEnvLog.i("已更新 ik_token = " + currentToken);
        }
    }

    private void updateAtomParamsAboutEnv() {
        setupAppToken();
    }

    public boolean containsEnv(@NonNull IKEnvironment env) {
        checkInitState();
        return mEnvConfig.containsEnv(env);
    }

    @NonNull
    public IKEnvironment getCurrentEnv() {
        checkInitState();
        return mEnvConfig.getCurrentEnv();
    }

    @Nullable
    public Map<String, Object> getCurrentEnvConfig() {
        checkInitState();
        return mEnvConfig.getCurrentEnvConfig();
    }

    @Nullable
    public String getCurrentEnvToken() {
        checkInitState();
        return mEnvConfig.getCurrentEnvToken();
    }

    @NonNull
    public String getCurrentServiceInfoHost() {
        checkInitState();
        return mEnvConfig.getCurrentServiceInfoHost();
    }

    @NonNull
    public IKEnvironment getDefaultEnv() {
        checkInitState();
        return mEnvConfig.getDefaultEnv();
    }

    /**
     * Filters IKEnvironment's full list of names down to those the loaded config contains,
     * returning a new set on each call.
     */
    @NonNull
    public Set<String> getSupportedEnv() {
        checkInitState();
        Set<String> allSupportedEnv = IKEnvironment.getSupportedEnv();
        Set<String> containedEnvStr = new HashSet<>();
        for (String envStr : allSupportedEnv) {
            IKEnvironment env = IKEnvironment.get(envStr);
            if (mEnvConfig.containsEnv(env)) {
                containedEnvStr.add(envStr);
            }
        }

        return containedEnvStr;
    }

    /**
     * A second call returns early and keeps the first context and config, even when a different
     * context is passed.
     */
    public void init(@NonNull Context context) {
        if (mEnvConfig != null) {
            IKEnvLog.w("无需重复初始化");
            return;
        }
        Context maybeAppContext = context.getApplicationContext();
        if (maybeAppContext != null) {
            context = maybeAppContext;
        }
        IKEnvironmentConfig loadConfig = IKEnvironmentConfig.loadFrom(context);
        // isOverlayInstall runs first, so on a fresh install isFirstOpenAfterInstall is never
        // called here and the install history is not written on this path.
        if (PackageInfoUtils.isOverlayInstall(context) &&
                PackageInfoUtils.isFirstOpenAfterInstall(context)) {
            IKEnvironment envCache = loadConfig.getHistoryEnv();
            loadConfig.reset(context);
            IKEnvLog.i(String.format("应用在覆盖安装后首次打开, 强制使用默认环境并清理缓存, " +
                    "被清理的历史环境缓存=%s", envCache));
        }

        // Both fields are set only after any reset, because updateAtomParamsAboutEnv and the log
        // below go through checkInitState.
        mContext = context;
        mEnvConfig = loadConfig;
        updateAtomParamsAboutEnv();
        IKEnvLog.i(String.format("完成初始化, 当前环境=%s (默认环境=%s)",
                getCurrentEnv(), getDefaultEnv()));
    }

    public void registerEnvChangedObserver(@NonNull IKEnvChangedObserver observer) {
        if (mObservers.add(observer)) {
            IKLog.d(TAG, "新注册了一个环境切换观察者: " + observer.getClass().getName() + "|" + observer.hashCode());
        }
    }

    /**
     * Switching does not check that newEnv is contained or differs from the current one, so both
     * callbacks fire even for the same env. The finished callback receives the env read back from
     * the config after the update, not newEnv itself.
     */
    public void switchEnv(@NonNull IKEnvironment newEnv) {
        // 基本校验
        checkInitState();

        IKEnvironment originEnv = getCurrentEnv();
        dispatchChangeIntent(originEnv, newEnv);
        IKEnvLog.i(String.format("正在切换环境:  当前环境 %s -> 新环境 %s", originEnv, newEnv));
        mEnvConfig.updateCurrentEnv(newEnv, mContext);
        updateAtomParamsAboutEnv();
        IKEnvironment currentEnv = getCurrentEnv();
        IKEnvLog.i(String.format("完成环境切换: 当前环境 %s", currentEnv));
        dispatchChangeFinished(currentEnv);
    }

    public void unregisterEnvChangedObserver(@NonNull IKEnvChangedObserver observer) {
        if (mObservers.remove(observer)) {
            IKLog.d(TAG, "移除了一个环境切换观察者: " + observer.getClass().getName() + "|" + observer.hashCode());
        }
    }
}
