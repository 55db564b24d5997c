/*
 * Reads the ik_appid meta-data value, Base64-decodes it into an event prefix and a cv prefix, lets
 * an ik_eid_prefix resource replace the event prefix, and validates the result. obtainFrom builds
 * this once under double-checked locking and gives each caller a fresh copy, so the cached object
 * itself is never handed out. A validation failure surfaces as IllegalArgumentException from the
 * call that first parses, and since nothing is cached on failure, the next call parses again.
 */
package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.utils.MetaDataFetcher;
import com.quavatro.ingkee.atom.utils.ResourceFetcher;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 来自 ik_appid 内容的应用日志元数据
 */
public class AppIdMeta {

    /** appId在meta_data中的字段名 */
    private static final String META_KEY_IK_APP_ID = "ik_appid";
    /** 自定义埋点前缀在资源中的字段名 */
    private static final String RES_KEY_IK_EID_PREFIX = "ik_eid_prefix";

    /**
     * Set only by obtainFrom; volatile so the unlocked read in the double-checked test sees a
     * fully built instance.
     */
    private static volatile AppIdMeta sInstance;

    /**
     * Null arguments become empty strings, so every field is non-null, and appName always holds
     * the same text as eidPrefix.
     */
    public AppIdMeta(String eidPrefix, String cvPrefix, String appId) {
        this.eidPrefix = eidPrefix != null ? eidPrefix : "";
        this.cvPrefix = cvPrefix != null ? cvPrefix : "";
        this.appId = appId != null ? appId : "";
        this.appName = this.eidPrefix;
    }

    @NonNull
    public final String appId;
    @NonNull
    public final String appName;
    @NonNull
    public final String eidPrefix;
    @NonNull
    public final String cvPrefix;

    /**
     * Rejects an empty appId or cvPrefix and any non-ASCII character in cvPrefix, appName or
     * eidPrefix; an empty eidPrefix passes.
     */
    private static void checkAppIdMeta(@NonNull AppIdMeta meta) {
        if (TextUtils.isEmpty(meta.appId)) {
            throw new IllegalArgumentException("ik_appid内容不能设置为空: 请参照FAQ文档排查 https://code.example/docs/FAQ.md");
        }
         if (TextUtils.isEmpty(meta.cvPrefix)) {
            throw new IllegalArgumentException(String.format("ik_appid内容错误: cv前缀反解内容为空(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/docs/FAQ.md", meta.appId));
        }
        // 检查cvPrefix
       for (int i = meta.cvPrefix.length() - 1; i >= 0; i--) {
           if (isNotAscii(meta.cvPrefix.charAt(i))) {
               throw new IllegalArgumentException(String.format(
                       "ik_appid内容错误: 反解内容出的cv前缀含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/docs/FAQ.md",
                       meta.appId));
           }
       }
        // 检查appName
        if (!TextUtils.isEmpty(meta.appName)) {
            for (int i = meta.appName.length() - 1; i >= 0; i--) {
                if (isNotAscii(meta.appName.charAt(i))) {
                    throw new IllegalArgumentException(String.format(
                            "ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/docs/FAQ.md",
                            meta.appId));
                }
            }
        }
        // 检查eidPrefix
        if (!TextUtils.isEmpty(meta.eidPrefix)) {
            for (int i = meta.eidPrefix.length() - 1; i >= 0; i--) {
                if (isNotAscii(meta.eidPrefix.charAt(i))) {
                    throw new IllegalArgumentException(String.format(
                            "ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://code.example/docs/FAQ.md",
                            meta.appId));
                }
            }
        }
    }

    /**
     * @param ch the character to check
     * @return whether the character is not an ASCII character
     */
    private static boolean isNotAscii(int ch) {
        // Masks off the low seven bits and tests what is left, so any value above 0x7F counts: 'A'
        // (0x41) gives 0, while 0xE9 gives 0x80.
        return (ch & ~0x7F) != 0;
    }

    /**
     * Order matters: the raw value is decoded first, the resource override then replaces only the
     * event prefix, and validation runs last on the merged result. Android's Base64.decode throws
     * IllegalArgumentException on malformed input, which reaches the caller and leaves nothing
     * cached.
     */
    private static AppIdMeta obtainAppIdMeta(@NonNull Context context) {
        // ik_appid内容: Base64( eidPrefix + ":" + cvPrefix )
        String base64DecodeValue = MetaDataFetcher.getString(context, META_KEY_IK_APP_ID);
        // A missing entry becomes an empty string; the appId kept later is this trimmed,
        // still-encoded value, not the decoded text.
        String appid = (base64DecodeValue == null) ? "" : base64DecodeValue.trim();

        // 先使用 Base64 反解出 ik_appid 内容
        String decodeMetaKeyId = new String(Base64.decode(appid, Base64.URL_SAFE));
        // Both prefixes stay empty unless the decoded text splits into at least two parts, and
        // checkAppIdMeta then rejects the empty cvPrefix.
        String eidPrefix = "";
        String cvPrefix = "";
        if (!TextUtils.isEmpty(decodeMetaKeyId)) {
            // 反解内容使用 ":" 分割, 前面的为 eid prefix
            String[] results = decodeMetaKeyId.split(":");
            // split drops trailing empty strings, so "ab:" yields a single part and leaves both
            // prefixes empty, while "ab:cd:ef" takes "ab" and "cd" and ignores the rest.
            if (results.length >= 2) {
                eidPrefix = results[0].trim();
                cvPrefix = results[1].trim();
            }
        }
        // 使用自定义 eidPrefix 覆盖 ik_appid 中解析出的埋点前缀
        final String eidPrefixFromResConf = ResourceFetcher.getString(context, RES_KEY_IK_EID_PREFIX);
        // Any non-null resource value wins, so even an empty string replaces the prefix decoded
        // from ik_appid.
        if (eidPrefixFromResConf != null) {
            IKLog.i("AtomManager", String.format("正在使用自定义埋点前缀覆盖从appid中解析出的埋点前缀, eidPrefix=%s", eidPrefixFromResConf));
            eidPrefix = eidPrefixFromResConf;
        }
        // 组装 AppIdMeta
        AppIdMeta appIdMeta =  new AppIdMeta(eidPrefix, cvPrefix, appid);
        checkAppIdMeta(appIdMeta);
        return appIdMeta;
    }

    /**
     * 从AndroidManifest中获取 AppIdMeta
     */
    @NonNull
    public static AppIdMeta obtainFrom(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (AppIdMeta.class) {
                if (sInstance == null) {
                    sInstance = obtainAppIdMeta(context);
                }
            }
        }
        // Later calls ignore their context once the cache is set and get a new object built from
        // the cached fields.
        return new AppIdMeta(sInstance.eidPrefix, sInstance.cvPrefix, sInstance.appId);
    }

    @NonNull
    @Override
    public String toString() {
        return 	"AppIdMeta{" +
                "appName='" + appName + '\'' +
                ", eidPrefix='" + eidPrefix + '\'' +
                ", cvPrefix='" + cvPrefix + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
