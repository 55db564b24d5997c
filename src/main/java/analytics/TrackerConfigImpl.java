/*
 * Supplies the tracker settings that Trackers.init reads. User and device fields come from
 * AtomManager's current model each time a getter runs, so nothing is cached here. The upload URL
 * is fixed at construction. The other getters delegate to AtomTrackerFields or return constants.
 */
package analytics;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class TrackerConfigImpl implements TrackerConfig {
    /**
     * Set once from the "init" call's uploadUrl; getUploadUrl returns it unchanged.
     */
    public final String uploadUrl;

    public TrackerConfigImpl(@NonNull String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public String getCC() {
        // Reads the model on every call, so later changes to it show up in later reads.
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
    public String getLc() {
        return AtomManager.getInstance().getAtomModel().getLc();
    }

    @Override
    public String getLogId() {
        return AtomManager.getInstance().getAtomModel().getLogid();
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

    @Override
    public String getUploadUrl() {
        return this.uploadUrl;
    }

    /**
     * The getters from here on pass this config to AtomTrackerFields and return its result unchanged.
     */
    @Override
    public String getAfid() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getAfid(this);
    }

    @Override
    public String getAid() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getAid(this);
    }

    @Override
    public String getBiz() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getPlaceholderString(this);
    }

    @Override
    public long getExceptedSingleFileSize() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getMaxBufferSize(this);
    }

    @Override
    public HashMap<String, String> getExtras() {
        // No extra fields are supplied; callers receive null, not an empty map.
        return null;
    }

    @Override
    public String getIcc() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getIcc(this);
    }

    @Override
    public String getMdPath() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getDefaultValue(this);
    }

    @Override
    public String getMeid() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getEncryptedImei(this);
    }

    @Override
    public String getMsid() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getEncryptedImsi(this);
    }

    @Override
    public String getMtId() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getMtid(this);
    }

    @Override
    public String getMtxId() {
        return com.quavatro.ingkee.tracker.AtomTrackerFields.getMtxid(this);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public int getRetryInterval() {
        return 10;
    }

    @Override
    public boolean isDebuggable() {
        // Fixed to false whatever the build type.
        return false;
    }
}
