/*
 * Static accessors that supply the tracker's common fields. Most of them read a value from the
 * model held by the AtomManager singleton, and two of those pass it through EncryptUtils first;
 * the rest return fixed defaults. Each call reads the model afresh, so results follow whatever
 * AtomManager holds at that moment and nothing is cached here.
 */
package com.quavatro.ingkee.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.utils.EncryptUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public final class AtomTrackerFields {
    /**
     * Catches any Throwable, including a linkage error from a linked atom library that lacks this
     * getter, logs a warning and returns an empty string. The other model getters below have no
     * such guard, so their failures reach the caller.
     */
    public static String getAfid(final TrackerConfig config) {
        try {
            return AtomManager.getInstance().getAtomModel().getAfid();
        } catch (Throwable throwable) {
            IKLog.w("IKTracker", "can't get afid, please upgrade your atom lib version to at least " +
                    "1.2.12 by looking up changelog doc.");
            return "";
        }
    }

    public static String getAid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getAid();
    }

    public static String getCc(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getCc();
    }

    public static String getCv(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getCv();
    }

    public static String getEvid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getEvid();
    }

    public static String getIcc(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getIcc();
    }

    public static String getLc(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getLc();
    }

    public static String getLogid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getLogid();
    }

    /**
     * Reads the raw value from the model and returns only the form produced by
     * EncryptUtils.encrypt; getEncryptedImsi below works the same way.
     */
    public static String getEncryptedImei(final TrackerConfig config) {
        final String imei = AtomManager.getInstance().getAtomModel().getImei();
        return EncryptUtils.encrypt(imei);
    }

    public static String getEncryptedImsi(final TrackerConfig config) {
        final String imsi = AtomManager.getInstance().getAtomModel().getImsi();
        return EncryptUtils.encrypt(imsi);
    }

    public static String getMtid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getMtid();
    }

    public static String getMtxid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getMtxid();
    }

    public static String getNdid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getNdid();
    }

    public static String getOaid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getOaid();
    }

    public static String getSmid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getSmid();
    }

    /**
     * Annotated nullable, so callers must handle a missing source info value.
     */
    @Nullable
    public static String getSourceInfo(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getSource_info();
    }

    public static String getUid(final TrackerConfig config) {
        return AtomManager.getInstance().getAtomModel().getUid();
    }

    @NonNull
    public static String getPlaceholderString(final TrackerConfig config) {
        return "";
    }

    /**
     * 4 * 1024 * 1024 evaluates to 4,194,304 (4 MiB) as an int, well below overflow, and is
     * widened to long on return.
     */
    public static long getMaxBufferSize(final TrackerConfig config) {
        return 4 * 1024 * 1024;
    }

    /**
     * Returns null rather than an empty map, so callers must null-check before reading extra
     * params.
     */
    @Nullable
    public static HashMap getExtraParams(final TrackerConfig config) {
        return null;
    }

    public static String getDefaultValue(final TrackerConfig config) {
        return "";
    }

    /**
     * Null here means these defaults supply no client, so callers must null-check.
     */
    @Nullable
    public static OkHttpClient getHttpClient(final TrackerConfig config) {
        return null;
    }

    public static int getBatchSize(final TrackerConfig config) {
        return 20;
    }

    public static boolean isUploadEnabled(final TrackerConfig config) {
        return false;
    }
}
