/*
 * Static entry point to the environment feature: every method forwards to the object returned by
 * IKEnvironmentManager.getInstance(), so all callers share one state. Callers pass a Context to
 * init, then read the environment settings, switch the environment, and add or remove observers of
 * environment changes.
 */
package com.quavatro.ingkee.ikenv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.environment.IKEnvironmentManager;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;

import java.util.Map;
import java.util.Set;

/**
 *  移动直播环境工具类
 */
public class IKEnv {

    /**
     *  框架初始化
     *
     * @param context, 最好传全局上下文，这样能避免内存泄漏
     */
    public static void init(@NonNull Context context) {
        IKEnvironmentManager.getInstance().init(context);
    }

    /**
     *  获取默认App环境
     */
    @NonNull
    public static IKEnvironment geDefaultEnv() {
        return IKEnvironmentManager.getInstance().getDefaultEnv();
    }

    /**
     *  获取当前App环境
     *
     * @return 当前App环境
     */
    @NonNull
    public static IKEnvironment getCurrentEnv() {
        return IKEnvironmentManager.getInstance().getCurrentEnv();
    }

    /**
     *  获取当前环境配置信息
     *
     * @return 当前配置信息
     */
    @Nullable
    public static Map<String, Object> getCurrentEnvConfig() {
        // May be null, so callers must check before reading keys from the map.
        return IKEnvironmentManager.getInstance().getCurrentEnvConfig();
    }

    /**
     *  获取当前环境对应的ServiceInfo基地址
     */
    @NonNull
    public static String getCurrentServiceInfoHost() {
        return IKEnvironmentManager.getInstance().getCurrentServiceInfoHost();
    }

    /**
     *  获取宿主App支持的环境列表
     */
    @NonNull
    public static Set<String> getSupportEnvList() {
        return IKEnvironmentManager.getInstance().getSupportedEnv();
    }

    /**
     *  注册环境监听器
     *
     * @param observer
     */
    public static void registerEnvChangedObserver(@NonNull IKEnvChangedObserver observer) {
        IKEnvironmentManager.getInstance().registerEnvChangedObserver(observer);
    }

    /**
     *  切换App环境
     *
     * @param ikEnv, 目标环境
     */
    public static void switchEnv(@NonNull IKEnvironment ikEnv) {
        IKEnvironmentManager.getInstance().switchEnv(ikEnv);
    }

    /**
     *  取消注册环境监听器
     *
     * @param observer
     */
    public static void unregisterEnvChangedObserver(@NonNull IKEnvChangedObserver observer) {
        IKEnvironmentManager.getInstance().unregisterEnvChangedObserver(observer);
    }

    /**
     *  判断当前宿主App是否支持该环境
     */
    public boolean containsEnv(@NonNull IKEnvironment env) {
        // Declared as an instance method, unlike the static members, so it is called on an IKEnv
        // object; the check itself is delegated like the rest.
        return IKEnvironmentManager.getInstance().containsEnv(env);
    }

}
