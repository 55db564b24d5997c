/*
 * Gathers up to four field changes for the Atom model and hands itself to AtomManager.apply when
 * build is called.
 */
package com.quavatro.ingkee.atom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Collects changes to the Atom model; build() applies only the values set here on top of the
 * model current at that moment, so two builders in flight do not undo each other. A null value
 * is stored as "".
 */
public class AtomBuilder {

    @NonNull
    private final AtomManager mManager;

    /**
     * These fields are package-private so AtomManager.apply can read them. Null means "not set",
     * and apply then keeps the current value.
     */
    @Nullable
    String lca_coun;
    @Nullable
    String lca_lang;
    @Nullable
    String afid;
    @Nullable
    String appToken;

    AtomBuilder(@NonNull AtomManager manager) {
        mManager = manager;
    }

    @NonNull
    public AtomBuilder setLca_coun(@Nullable String lca_coun) {
        // Passing null therefore sets the value to "", which clears it; this is different from
        // never calling the setter.
        this.lca_coun = lca_coun != null ? lca_coun : "";
        return this;
    }

    @NonNull
    public AtomBuilder setLca_lang(@Nullable String lca_lang) {
        this.lca_lang = lca_lang != null ? lca_lang : "";
        return this;
    }

    @NonNull
    public AtomBuilder setAfid(@Nullable String afid) {
        this.afid = afid != null ? afid : "";
        return this;
    }

    @NonNull
    public AtomBuilder setAppToken(@Nullable String appToken) {
        this.appToken = appToken != null ? appToken : "";
        return this;
    }

    /**
     * 应用修改, 返回新的全局参数
     */
    @NonNull
    public AtomModel build() {
        return mManager.apply(this);
    }
}
