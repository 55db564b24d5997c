/*
 * Maps the environment names used in the manifest to the three known environments and back. Lookup
 * goes by exact, case-sensitive name, and the list of supported names comes back in declaration
 * order.
 */
package com.quavatro.ingkee.ikenv.environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * App environments. The name is what the manifest uses: ikenv_default holds one, and each
 * environment's host, token and config keys are built from it ("ikenv_qa", "ikenv_qa_token").
 */
public enum IKEnvironment {
    QA("qa"),
    Beta("beta"),
    Production("production");

    @NonNull
    private final String mName;

    IKEnvironment(@NonNull String name) {
        mName = name;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    /**
     * The environment of that name, or null for any other name (IKEnvironmentConfig's checkSelf
     * then reports the unknown name).
     */
    @Nullable
    public static IKEnvironment get(@Nullable String name) {
        // String.equals with a null argument is false, so a null name finds nothing and falls
        // through to null; "QA" in capitals does not match "qa" either.
        for (IKEnvironment env : values()) {
            if (env.mName.equals(name)) {
                return env;
            }
        }
        return null;
    }

    /**
     * The names of every environment, as a new set each call.
     */
    @NonNull
    public static Set<String> getSupportedEnv() {
        // LinkedHashSet keeps declaration order, so the set iterates as "qa", "beta",
        // "production", and callers may change it freely.
        Set<String> names = new LinkedHashSet<>();
        for (IKEnvironment env : values()) {
            names.add(env.mName);
        }
        return names;
    }
}
