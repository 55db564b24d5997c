/*
 * An immutable snapshot of the Atom values: eight stored strings, a network type, and getters that
 * return constant empty ids. AtomManager builds a new one for each change and swaps it in, so code
 * holding an older model keeps a consistent view of it.
 */
package com.quavatro.ingkee.atom;

import androidx.annotation.NonNull;

/**
 * 日志系统全局参数 (只读快照)
 * <p>
 * A new model replaces the old one on every change, so a reader never sees a half-applied build.
 * Every getter is non-null. The ids that nothing in this app sets or derives (evid, logid, ndid,
 * oaid, smid, source_info, uid, aid, icc, imei, imsi, mtid, mtxid) are always "".
 */
public class AtomModel {

    /**
     * The model used before initAtomWithoutSzlm, with every field set to "".
     */
    static final AtomModel EMPTY = new AtomModel("", "", "", "", "", "", "", "", "");

    /**
     * Final fields, each set once by the package-private constructor.
     */
    private final String cv;
    private final String cc;
    private final String lc;
    private final String appId;
    private final String appToken;
    private final String lca_lang;
    private final String lca_coun;
    private final String afid;
    /** Set from AtomNetworkUtils.getNetworkType at init and on refreshNetworkState. */
    final String networkType;

    AtomModel(String cv, String cc, String lc, String appId, String appToken,
              String lca_lang, String lca_coun, String afid, String networkType) {
        // Values are stored as given with no null checks, so the non-null getters depend on
        // callers passing non-null strings, as AtomBuilder's setters do.
        this.cv = cv;
        this.cc = cc;
        this.lc = lc;
        this.appId = appId;
        this.appToken = appToken;
        this.lca_lang = lca_lang;
        this.lca_coun = lca_coun;
        this.afid = afid;
        this.networkType = networkType;
    }

    @NonNull
    public String getCv() {
        return cv;
    }

    @NonNull
    public String getCc() {
        return cc;
    }

    @NonNull
    public String getLc() {
        return lc;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getAppToken() {
        return appToken;
    }

    @NonNull
    public String getLca_lang() {
        return lca_lang;
    }

    @NonNull
    public String getLca_coun() {
        return lca_coun;
    }

    @NonNull
    public String getAfid() {
        return afid;
    }

    /**
     * From here on the getters read no field; they return the same empty literal for every model.
     */
    @NonNull
    public String getEvid() {
        return "";
    }

    @NonNull
    public String getLogid() {
        return "";
    }

    @NonNull
    public String getNdid() {
        return "";
    }

    /**
     * Only a vendor device-id SDK could give oaid; none is part of this app (see initSmidAndOaid).
     */
    @NonNull
    public String getOaid() {
        return "";
    }

    /**
     * Only a vendor device-id SDK could give smid; none is part of this app (see initSmidAndOaid).
     */
    @NonNull
    public String getSmid() {
        return "";
    }

    @NonNull
    public String getSource_info() {
        return "";
    }

    @NonNull
    public String getUid() {
        return "";
    }

    @NonNull
    public String getAid() {
        return "";
    }

    @NonNull
    public String getIcc() {
        return "";
    }

    @NonNull
    public String getImei() {
        return "";
    }

    @NonNull
    public String getImsi() {
        return "";
    }

    @NonNull
    public String getMtid() {
        return "";
    }

    @NonNull
    public String getMtxid() {
        return "";
    }

    @NonNull
    @Override
    public String toString() {
        // Lists the stored values except appToken; the constant ids are not included.
        return "AtomModel{" +
                "cv='" + cv + '\'' +
                ", cc='" + cc + '\'' +
                ", lc='" + lc + '\'' +
                ", appId='" + appId + '\'' +
                ", lca_lang='" + lca_lang + '\'' +
                ", lca_coun='" + lca_coun + '\'' +
                ", afid='" + afid + '\'' +
                ", networkType='" + networkType + '\'' +
                '}';
    }
}
