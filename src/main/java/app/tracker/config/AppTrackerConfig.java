/*
 * Supplies a tracker with its configuration. Many identity getters read the shared model from
 * AtomManager on each call, others go through AtomTrackerFields, which is handed this config
 * itself. The owner sets biz and two optional suppliers, and each supplier is called on every read
 * rather than cached. The upload URL is looked up under the key CLIENT_LOG_UPLOAD, while the retry
 * interval, HTTP client and debug flag are fixed.
 */
package app.tracker.config;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.AtomTrackerFields;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class AppTrackerConfig implements TrackerConfig {
    /**
     * Defaults to an empty string, so getBiz returns a non-null value even if biz is never set.
     */
    public String biz = "";

    /**
     * When null, or when it yields null, getMdPath returns an empty string.
     */
    public Supplier<String> mdPathSupplier = null;

    /**
     * When null, or when it yields null, getExtras returns only the two locale entries.
     */
    public Supplier<ConcurrentHashMap<String, String>> extrasSupplier = null;

    @NonNull
    @Override
    public String getBiz() {
        return biz;
    }

    @Override
    public String getCC() {
        return AtomManager.getInstance().getAtomModel().getCc();
    }

    @Override
    public String getCv() {
        return AtomManager.getInstance().getAtomModel().getCv();
    }

    @Override
    public String getDevi() {
        return AtomManager.getInstance().getAtomModel().getEvid();
    }

    @Override
    public HashMap<String, String> getExtras() {
        ConcurrentHashMap<String, String> extras = null;
        if (extrasSupplier != null) {
            extras = extrasSupplier.get();
        }

        // The supplied map is copied into a new HashMap, so later puts never touch the supplier's
        // map.
        HashMap<String, String> newExtras = extras == null ? new HashMap<>() : new HashMap<>(extras);
        // The locale keys are put after the copy, so they replace same-named supplied entries;
        // e.g. supplied {lca_lang: a, k: v} yields k: v plus lca_lang from the model.
        newExtras.put("lca_lang", AtomManager.getInstance().getAtomModel().getLca_lang());
        newExtras.put("lca_coun", AtomManager.getInstance().getAtomModel().getLca_coun());
        return newExtras;
    }

    @Override
    public String getLc() {
        return AtomManager.getInstance().getAtomModel().getLc();
    }

    @Override
    public String getLogId() {
        return AtomManager.getInstance().getAtomModel().getLogid();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public String getMdPath() {
        if (mdPathSupplier == null) {
            return "";
        }

        String path = mdPathSupplier.get();
        return path != null ? path : "";
    }

    @Override
    public String getNdid() {
        return AtomManager.getInstance().getAtomModel().getNdid();
    }

    @Override
    public String getOaid() {
        return AtomManager.getInstance().getAtomModel().getOaid();
    }

    @Override
    public String getSmid() {
        return AtomManager.getInstance().getAtomModel().getSmid();
    }

    @Override
    public String getSourceInfo() {
        return AtomManager.getInstance().getAtomModel().getSource_info();
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getAtomModel().getUid();
    }

    @NonNull
    @Override
    public String getUploadUrl() {
        // Looked up by key on every call, not stored.
        return ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD");
    }

    @Override
    public String getAfid() {
        // Fields from AtomTrackerFields are computed from this config, passed as the argument.
        return AtomTrackerFields.getAfid(this);
    }

    @Override
    public String getAid() {
        return AtomTrackerFields.getAid(this);
    }

    @Override
    public int getRetryInterval() {
        return 10;
    }

    @Override
    public long getExceptedSingleFileSize() {
        // The expected single-file size is the value of AtomTrackerFields.getMaxBufferSize.
        return AtomTrackerFields.getMaxBufferSize(this);
    }

    @Override
    public String getIcc() {
        return AtomTrackerFields.getIcc(this);
    }

    @Override
    public String getMeid() {
        // getMeid and getMsid return the results of getEncryptedImei and getEncryptedImsi
        // respectively.
        return AtomTrackerFields.getEncryptedImei(this);
    }

    @Override
    public String getMsid() {
        return AtomTrackerFields.getEncryptedImsi(this);
    }

    @Override
    public String getMtId() {
        return AtomTrackerFields.getMtid(this);
    }

    @Override
    public String getMtxId() {
        return AtomTrackerFields.getMtxid(this);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // No client is supplied by this config; every call returns null.
        return null;
    }

    @Override
    public boolean isDebuggable() {
        // Debug mode is reported off for every instance.
        return false;
    }
}
