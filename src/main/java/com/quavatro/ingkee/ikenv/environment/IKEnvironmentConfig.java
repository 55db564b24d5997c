/*
 * Holds the library's environment settings. It reads each environment's ServiceInfo host and the
 * default environment name from manifest meta-data, tokens and per-environment config values from
 * resources with a meta-data fallback, and the last chosen environment from a private
 * SharedPreferences file. loadFrom gathers these once into fixed tables, and the constructor
 * validates them, throwing Error when a supported environment has no host or the default or saved
 * name is unknown. The current environment starts as the saved one, else the default;
 * updateCurrentEnv and reset change it in memory and on disk.
 */
package com.quavatro.ingkee.ikenv.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.ikenv.utils.IKEnvLog;
import com.quavatro.ingkee.ikenv.utils.MetaDataUtils;
import com.quavatro.ingkee.ikenv.utils.ResValueUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class IKEnvironmentConfig {
    private static final String TAG                = "IKEnvironmentConfig";
    private static final String KEY_PREFIX         = "ikenv_";
    /**
     * With %s as the environment name: ikenv_<env> is the host key, ikenv_<env>_token the token,
     * ikenv_<env>_config a comma-separated list of config keys, and ikenv_<env>_<key> each config
     * value.
     */
    private static final String KEY_FORMAT_ENV_TOKEN = KEY_PREFIX + "%s" + "_token";
    private static final String KEY_DEFAULT_ENV    = KEY_PREFIX + "default";
    private static final String KEY_FORMAT_ENV_CONFIGS = KEY_PREFIX + "%s" + "_config";
    private static final String KEY_FORMAT_ENV_CONFIG = KEY_PREFIX + "%s" + "_%s";
    private static final String KEY_ENV_CONFIG_FILE = "ikenv_config";
    /**
     * Key inside the ikenv_config preferences file that holds the name last stored by
     * updateCurrentEnv.
     */
    private static final String KEY_CURRENT_ENV    = "current_env";

    private static final String NAME_QA_ENV        = IKEnvironment.QA.getName();
    private static final String NAME_BETA_ENV      = IKEnvironment.Beta.getName();
    private static final String NAME_PRODUCTION_ENV= IKEnvironment.Production.getName();

    private static final String KEY_QA_HOST        = KEY_PREFIX + NAME_QA_ENV;
    private static final String KEY_PRODUCTION_HOST= KEY_PREFIX + NAME_PRODUCTION_ENV;
    private static final String KEY_BETA_HOST      = KEY_PREFIX + NAME_BETA_ENV;

    @NonNull
    private final String mDefaultEnv;
    @Nullable
    private volatile String mHistoryEnv;
    @Nullable
    private volatile IKEnvironment mCurrentIKEnvironment;
    @NonNull
    private final HashMap<String, String> mServiceInfoHosts; // 各个环境的ServiceHost
    @NonNull
    private final HashMap<String, String> mTokenTable;
    // 本地配置表: {k=环境名称, v=该环境的配置表}
    @NonNull
    private final HashMap<String, Map<String, Object>> mEnvConfigTable;

    private IKEnvironmentConfig(@NonNull final String defaultEnv,
                                @Nullable final String historyEnv,
                                @NonNull final HashMap<String, String> serviceInfoHosts,
                                @NonNull final HashMap<String, String> tokenTable,
                                @NonNull final HashMap<String, Map<String, Object>> envConfigTable
    ) {
        mDefaultEnv = defaultEnv;
        mHistoryEnv = historyEnv;
        mServiceInfoHosts = serviceInfoHosts;
        mTokenTable = tokenTable;
        mEnvConfigTable = envConfigTable;
        // Must run after the fields are set, because getCurrentEnv reads them; with this field
        // still null it picks the saved environment, else the default.
        mCurrentIKEnvironment = getCurrentEnv();

        // 刚初始化就检测是否合格
        checkSelf();
    }

    /**
     * 检测本功能模块是否合格，不合格就终止接入流程
     */
    private void checkSelf() {
        // Throws Error rather than an exception, so a misconfigured host app is not silently
        // absorbed by ordinary catch (Exception) blocks.
        Set<String> supportedEnv = IKEnvironment.getSupportedEnv();
        // 验证宿主项目有没有配置该功能支持的环境对应的基地址
        for (String supportEnvName : supportedEnv) {
            if (TextUtils.isEmpty(supportEnvName)) {
                throw new Error("发现存在名称为空或null的环境");
            }
            // For the three names loadFrom fills, a host missing from meta-data is stored as null,
            // so it passes this check and fails the emptiness check below.
            if (!mServiceInfoHosts.containsKey(supportEnvName)) {
                throw new Error(String.format("未配置 %s 环境的ServiceInfo基地址!!", supportEnvName));
            }
            if (TextUtils.isEmpty(mServiceInfoHosts.get(supportEnvName))) {
                throw new Error(String.format("%s环境的ServiceInfo基地址不能配置为空!!", supportEnvName));
            }
        }

        // 检测默认环境是否被支持
        if (!supportedEnv.contains(mDefaultEnv)) {
            throw new Error(String.format(
                    "无法识别默认环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s",
                    mDefaultEnv, supportedEnv));
        }
        // 检测上次环境是否被支持
        if (mHistoryEnv != null && !supportedEnv.contains(mHistoryEnv)) {
            throw new Error(String.format(
                    "无法识别历史环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s",
                    mHistoryEnv, supportedEnv));
        }
    }

    /**
     * For env e with the list "a, ,b", entries are trimmed, the blank one is skipped, and
     * ikenv_e_a and ikenv_e_b are looked up; values that are not found are logged and left out,
     * and the map is empty when no list exists.
     */
    @NonNull
    private static Map<String, Object> getEnvConfigTable(@NonNull Context context, @NonNull String envName) {
        // 校验配置并获取该环境配置表
        HashMap<String, Object> localEnvConfigs = new HashMap<>();
        final String envConfig = String.format(KEY_FORMAT_ENV_CONFIGS, envName);
        String configKeys = ResValueUtils.getString(context, envConfig);
        if (TextUtils.isEmpty(configKeys)) {
            // values.xml中不存在，就去AndroidManifest.xml中找找
            configKeys = (String) MetaDataUtils.getMetaData(context)
                    .get(envConfig);
        }
        if (TextUtils.isEmpty(configKeys)) {
            return localEnvConfigs;
        }
        // 遍历各个配置项
        final String[] configKeyArr = configKeys.split(",");
        if (configKeyArr.length > 0) {
            for (String configKey : configKeyArr) {
                if (configKey == null) {
                    continue;
                }
                configKey = configKey.trim();
                if (TextUtils.isEmpty(configKey)) {
                    continue;
                }
                final String envField = String.format(KEY_FORMAT_ENV_CONFIG, envName, configKey);
                // Values come only from resources, even when the key list came from meta-data.
                Object value = ResValueUtils.getObject(context, envField);
                if (value == null) {
                    IKEnvLog.e(TAG, String.format("Can't find config of %s env, whose name is %s", envName, configKey));
                } else {
                    localEnvConfigs.put(configKey, value);
                }
            }
        }
        return localEnvConfigs;
    }

    /**
     * Meta-data is consulted only when the resource lookup returns null, so an empty resource
     * string is kept as the token.
     */
    @Nullable
    private static String getEnvToken(@NonNull Context context, @NonNull String envName) {
        final String envTokenKey = String.format(KEY_FORMAT_ENV_TOKEN, envName);
        String token = ResValueUtils.getString(context, envTokenKey);
        if (token == null) {
            token = (String) MetaDataUtils.getMetaData(context)
                    .get(envTokenKey);
        }
        return token;
    }

    /**
     * Hosts and the default name come only from meta-data, with no resource fallback; returns a
     * validated instance or throws Error from checkSelf.
     */
    @NonNull
    public static IKEnvironmentConfig loadFrom(@NonNull final Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);
        Bundle metaData = MetaDataUtils.getMetaData(context);

        // 读取配置
        final String historyEnv         = sp != null ? sp.getString(KEY_CURRENT_ENV,null) : null;
        final String defaultEnv         = (String) metaData.get(KEY_DEFAULT_ENV);
        final String qaHost             = (String) metaData.get(KEY_QA_HOST);
        final String qaToken            = getEnvToken(context, NAME_QA_ENV);
        final String productionHost     = (String) metaData.get(KEY_PRODUCTION_HOST);
        final String productionToken    = getEnvToken(context, NAME_PRODUCTION_ENV);
        final String betaHost           = (String) metaData.get(KEY_BETA_HOST);
        final String betaToken          = getEnvToken(context, NAME_BETA_ENV);

        // 各环境的基地址
        HashMap<String, String> serviceInfoHosts = new HashMap<>();
        // All three names are always put, with null values when meta-data lacks them, which
        // checkSelf then reports.
        serviceInfoHosts.put(NAME_QA_ENV, qaHost);
        serviceInfoHosts.put(NAME_PRODUCTION_ENV, productionHost);
        serviceInfoHosts.put(NAME_BETA_ENV, betaHost);

        // 各环境的token
        HashMap<String, String> tokenTable = new HashMap<>();
        tokenTable.put(NAME_QA_ENV, qaToken);
        tokenTable.put(NAME_PRODUCTION_ENV, productionToken);
        tokenTable.put(NAME_BETA_ENV, betaToken);

        // 本地配置表
        HashMap<String, Map<String, Object>> localEnvConfigTable = new HashMap<>();
        localEnvConfigTable.put(NAME_QA_ENV, getEnvConfigTable(context, NAME_QA_ENV));
        localEnvConfigTable.put(NAME_PRODUCTION_ENV, getEnvConfigTable(context, NAME_PRODUCTION_ENV));
        localEnvConfigTable.put(NAME_BETA_ENV, getEnvConfigTable(context, NAME_BETA_ENV));

        return new IKEnvironmentConfig(
                defaultEnv,
                historyEnv,
                serviceInfoHosts,
                tokenTable,
                localEnvConfigTable
        );
    }

    /**
     * True only for a non-empty host, so an environment with a null or empty host counts as
     * unsupported.
     */
    public boolean containsEnv(@NonNull IKEnvironment ikEnv) {
        return !TextUtils.isEmpty(getServiceInfoHost(ikEnv));
    }

    /**
     * Order: the in-memory current environment, then the saved history, then the default. The
     * volatile field is read once into a local so the check and the return see the same value.
     */
    @NonNull
    public IKEnvironment getCurrentEnv() {
        IKEnvironment currentEnv = mCurrentIKEnvironment;
        if (currentEnv != null) {
            return currentEnv;
        }
        IKEnvironment historyEnv = getHistoryEnv();
        if (historyEnv != null) {
            return historyEnv;
        }
        return getDefaultEnv(); // 返回默认环境
    }

    /**
     * Null when the current environment's name is not one of the three tables loadFrom filled.
     */
    @Nullable
    public Map<String,Object> getCurrentEnvConfig() {
        String envName = getCurrentEnv().getName();
        return mEnvConfigTable.get(envName);
    }

    /**
     * checkSelf already required a host for each supported environment, so this Error fires only
     * for an environment outside that set.
     */
    @NonNull
    public String getCurrentServiceInfoHost() {
        String host = getServiceInfoHost(getCurrentEnv());
        if (host == null) {
            throw new Error("未能找到当前环境对应的ServiceInfo基地址");
        }
        return host;
    }

    @Nullable
    public String getCurrentEnvToken() {
        String envName = getCurrentEnv().getName();
        return mTokenTable.get(envName);
    }

    @NonNull
    public IKEnvironment getDefaultEnv() {
        return IKEnvironment.get(mDefaultEnv);
    }

    @Nullable
    public IKEnvironment getHistoryEnv() {
        String historyEnv = mHistoryEnv;
        return historyEnv == null ? null : IKEnvironment.get(historyEnv);
    }

    @Nullable
    public String getServiceInfoHost(@NonNull IKEnvironment ikEnv) {
        final String envName = ikEnv.getName();
        return mServiceInfoHosts.get(envName);
    }

    /**
     * Clears the whole preferences file synchronously with commit, then sets the current
     * environment to the default in memory, so the next loadFrom finds no history.
     */
    public void reset(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
        }
        mHistoryEnv = null;
        mCurrentIKEnvironment = getDefaultEnv();
    }

    /**
     * The name is saved first with a blocking commit so that the next loadFrom reads it as the
     * history; the in-memory value, which getCurrentEnv checks first, is set after.
     */
    public void updateCurrentEnv(@NonNull IKEnvironment ikEnv, @NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(KEY_CURRENT_ENV, ikEnv.getName()).commit();
        }
        mCurrentIKEnvironment = ikEnv;
    }

}
