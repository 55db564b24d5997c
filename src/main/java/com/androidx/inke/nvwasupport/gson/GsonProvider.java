/*
 * Builds one Gson with default settings when the class loads and hands that same instance to every
 * caller.
 */
package com.androidx.inke.nvwasupport.gson;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * One shared Gson for the process.
 */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    @NonNull
    public static Gson getGson() {
        return GSON;
    }
}
