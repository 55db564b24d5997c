/*
 * Assembles the logging system's global settings from the AppIdMeta prefixes, the channel values
 * read from the installed APK, and the ik_version and ik_token meta-data entries. The version
 * number is placed between the cv prefix and a fixed "_Android" suffix, the token loses an
 * optional "token:" prefix, and an empty version or token stops with IllegalArgumentException.
 * obtainFrom caches the first successful result and returns a new copy on each call.
 */
package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.utils.MetaDataFetcher;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 日志系统全局信息元数据
 */
public class AtomMeta {

    /** appToken在META-DATA中的字段名 */
    private static final String META_KEY_APP_TOKEN = "ik_token";
    /** 版本号在META-DATA中的字段名 */
    private static final String META_KEY_CV_NUMBER = "ik_version";
    /** token: 前缀, 兼容手动配置 ik_token=token:xxxxxx 的使用方式 */
    private static final String OPTIONAL_TOKEN_PREFIX_MARK = "token:";

    /** CV后缀 */
    private static final String CV_POSTFIX = "_Android";
    /** 默认cc值 */
    private static final String DEFAULT_CC = "GF10000";
    /** 默认lc值 */
    private static final String DEFAULT_LC = "3000000000000000";

    /**
     * Set only by obtainFrom; volatile for the unlocked first check there.
     */
    private static volatile AtomMeta sInstance;

    /**
     * Null cc and lc fall back to DEFAULT_CC and DEFAULT_LC; every other null argument becomes an
     * empty string.
     */
    public AtomMeta(String appId, String cv, String cc, String lc, String appToken, String appName) {
        this.appId = appId != null ? appId : "";
        this.cv = cv != null ? cv: "";
        this.cc =  cc != null ? cc : DEFAULT_CC;
        this.lc =  lc != null ? lc : DEFAULT_LC;
        this.appToken = appToken != null ? appToken : "";
        this.appName = appName != null ? appName : "";
    }

    @NonNull
    public final String cv;
    @NonNull
    public final String cc;
    @NonNull
    public final String lc;
    @NonNull
    public final String appToken;
    @NonNull
    public final String appId;
    @NonNull
    public final String appName;

    private static void checkAppToken(@Nullable String appToken) {
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("appToken不能设置为空: 请参照FAQ文档排查 https://code.example/docs/FAQ.md ");
        }
    }

    private static void checkCvNumber(@Nullable String cvNumber) {
        if (TextUtils.isEmpty(cvNumber)) {
            throw new IllegalArgumentException("CV版号不能设置为空: 请参照FAQ文档排查 https://code.example/docs/FAQ.md ");
        }
    }

    @NonNull
    public static AtomMeta obtainAtomMeta(@NonNull Context context) {
        // AppIdMeta.obtainFrom can throw here before the version or token is read;
        // ChannelInfo.obtainFrom returns defaults instead of null when no channel is found.
        AppIdMeta appIdMeta = AppIdMeta.obtainFrom(context);
        ChannelInfo channelInfo = ChannelInfo.obtainFrom(context);

        String cvNumber = MetaDataFetcher.getString(context, META_KEY_CV_NUMBER);

        // parseAppToken trims, so a token of only spaces becomes empty and is rejected by
        // checkAppToken below.
        String appToken = parseAppToken(MetaDataFetcher.getString(context, META_KEY_APP_TOKEN));

        // Trimming before the check means a version of only spaces is rejected as empty.
        cvNumber = cvNumber == null ? "" : cvNumber.trim();
        checkCvNumber(cvNumber);
        checkAppToken(appToken);

        // For example cvPrefix "XY" and version "2.1.0" give cv "XY2.1.0_Android"; appName takes
        // the event prefix, which may be the resource override rather than the decoded one.
        return new AtomMeta(
                appIdMeta.appId,
                appIdMeta.cvPrefix + cvNumber + CV_POSTFIX,
                channelInfo.cc,
                channelInfo.lc,
                appToken,
                appIdMeta.eidPrefix
        );
    }

    /**
     * 从AndroidManifest中获取 AtomMeta
     */
    @NonNull
    public static AtomMeta obtainFrom(@NonNull Context context) {
        // A build that throws leaves sInstance null, so the next call tries again with the context
        // it is given.
        if (sInstance == null) {
            synchronized (AppIdMeta.class) {
                if (sInstance == null) {
                    sInstance = obtainAtomMeta(context);
                }
            }
        }
        return new AtomMeta(
                sInstance.appId,
                sInstance.cv,
                sInstance.cc,
                sInstance.lc,
                sInstance.appToken,
                sInstance.appName
        );
    }

    /**
     * The prefix test runs on the untrimmed value, so " token:abc" keeps its prefix, while "token:
     * abc " loses its first six characters to " abc " and then trims to "abc".
     */
    @NonNull
    private static String parseAppToken(@Nullable String metaDataAppToken) {
        if (TextUtils.isEmpty(metaDataAppToken)) {
            return "";
        }
        // 兼容手动输入 ik_token = token:xxxxxx 的模式
        if (metaDataAppToken.startsWith(OPTIONAL_TOKEN_PREFIX_MARK)) {
            String realToken = metaDataAppToken.substring(OPTIONAL_TOKEN_PREFIX_MARK.length());
            IKLog.i("AtomMeta", "ik_token parse: token: prefix removed");
            return realToken.trim();
        }
        return metaDataAppToken.trim();
    }

    @NonNull
    @Override
    public String toString() {
        return "AtomMeta{" +
                "appToken='" + appToken + '\'' +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", cv='" + cv + '\'' +
                ", cc='" + cc + '\'' +
                ", lc='" + lc + '\'' +
                '}';
    }
}
