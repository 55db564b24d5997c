/*
 * Owns the current Atom model and replaces it whole on every change. initAtomWithoutSzlm fills it
 * from the manifest, refreshNetworkState swaps in a new network type, and AtomBuilder merges
 * caller values through apply. All three write under the object's lock, each merging onto the
 * model that is current at that moment, while readers take the volatile reference without locking.
 */
package com.quavatro.ingkee.atom;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.meta.AtomMeta;
import com.quavatro.ingkee.atom.utils.AtomNetworkUtils;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 日志系统全局参数管理
 * <p>
 * Holds the one current AtomModel. Before initAtomWithoutSzlm every value is "".
 */
public class AtomManager {

    private static final String TAG = "AtomManager";

    @NonNull
    private static final AtomManager sInstance = new AtomManager();

    /**
     * Kept from init for later network reads; null until init has run.
     */
    private volatile Context mContext;
    @NonNull
    private volatile AtomModel mAtomModel = AtomModel.EMPTY;

    private AtomManager() {
        // private for singleton.
    }

    @NonNull
    public static AtomManager getInstance() {
        return sInstance;
    }

    /**
     * Builds the model from the manifest (AtomMeta: cv, cc, lc, appId, appToken) and the current
     * network type. No device-id SDK is started. Values set earlier through the builder are kept,
     * and so is an app token pushed before init (IKEnv's current environment token): ik_token
     * only fills an empty one. AtomMeta's checks throw before anything changes.
     */
    public void initAtomWithoutSzlm(@NonNull Context context) {
        // The application context is kept so the singleton does not hold an activity. A context
        // whose application context is null is used as it is.
        Context maybeAppContext = context.getApplicationContext();
        if (maybeAppContext != null) {
            context = maybeAppContext;
        }
        // Both reads happen before the lock is taken, so their work stays outside it, and a
        // failure in either leaves the model unchanged.
        AtomMeta atomMeta = AtomMeta.obtainFrom(context);
        String networkType = AtomNetworkUtils.getNetworkType(context);
        AtomModel model;
        // Reading and replacing the model under one lock means a concurrent apply is merged rather
        // than overwritten.
        synchronized (this) {
            mContext = context;
            AtomModel current = mAtomModel;
            // For example, if a builder set appToken to "t" before init and the manifest gives
            // "m", the model keeps "t"; had nothing set it, the model would get "m". An appToken
            // set to "" through the builder is also replaced by the manifest value.
            model = new AtomModel(
                    atomMeta.cv,
                    atomMeta.cc,
                    atomMeta.lc,
                    atomMeta.appId,
                    TextUtils.isEmpty(current.getAppToken()) ? atomMeta.appToken : current.getAppToken(),
                    current.getLca_lang(),
                    current.getLca_coun(),
                    current.getAfid(),
                    networkType);
            mAtomModel = model;
        }
        IKLog.i(TAG, "init: " + model);
    }

    /**
     * smid and oaid are ids that only vendor device-id SDKs issue. No such SDK is part of this
     * app, so there is nothing to ask and both stay "".
     */
    public void initSmidAndOaid() {
        IKLog.i(TAG, "initSmidAndOaid: no device-id SDK here, smid and oaid stay empty");
    }

    @NonNull
    public AtomBuilder getAtomBuilder() {
        return new AtomBuilder(this);
    }

    @NonNull
    public AtomModel getAtomModel() {
        return mAtomModel;
    }

    /**
     * Reads the network type again. Does nothing before initAtomWithoutSzlm, which keeps the
     * context.
     */
    public void refreshNetworkState() {
        // mContext is read once into a local, since init may set it at the same time.
        Context context = mContext;
        if (context == null) {
            IKLog.w(TAG, "refreshNetworkState before init, ignored");
            return;
        }
        // The network type is read outside the lock. Every other field is then copied from the
        // model that is current at the moment of the swap.
        String networkType = AtomNetworkUtils.getNetworkType(context);
        synchronized (this) {
            AtomModel current = mAtomModel;
            mAtomModel = new AtomModel(current.getCv(), current.getCc(), current.getLc(),
                    current.getAppId(), current.getAppToken(), current.getLca_lang(),
                    current.getLca_coun(), current.getAfid(), networkType);
        }
    }

    @NonNull
    synchronized AtomModel apply(@NonNull AtomBuilder builder) {
        // For example, if the current appToken is "a" and afid is "x", and the builder set only
        // afid to "y", the result has appToken "a" and afid "y". cv, cc, lc, appId and the network
        // type are never taken from a builder.
        AtomModel current = mAtomModel;
        AtomModel model = new AtomModel(
                current.getCv(),
                current.getCc(),
                current.getLc(),
                current.getAppId(),
                builder.appToken != null ? builder.appToken : current.getAppToken(),
                builder.lca_lang != null ? builder.lca_lang : current.getLca_lang(),
                builder.lca_coun != null ? builder.lca_coun : current.getLca_coun(),
                builder.afid != null ? builder.afid : current.getAfid(),
                current.networkType);
        mAtomModel = model;
        return model;
    }
}
