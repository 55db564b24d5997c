/*
 * Supplies the signing inputs. The bundle ID is the app package name, captured once at
 * construction. The access key ID and secret are read from AtomManager's current model on every
 * call.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.AtomManager;

class SecureSignConfig {

    @Nullable
    private final String mPackageName;

    public SecureSignConfig(@NonNull Context context) {
        mPackageName = context.getPackageName();
    }

    @Nullable
    public String getAccessKeyID() {
        return AtomManager.getInstance().getAtomModel().getAppId();
    }

    @Nullable
    public String getAccessSecret() {
        return AtomManager.getInstance().getAtomModel().getAppToken();
    }

    @Nullable
    public String getBundleID() {
        return mPackageName;
    }
}
