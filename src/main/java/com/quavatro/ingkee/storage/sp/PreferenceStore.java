/*
 * Binds one SharedPreferences key and default into a StringStore with get and set. Without
 * explicit preferences, the store opens the shared "preference_store" file from GlobalContext on
 * first use, not at creation, so it can be built before the app context exists.
 */
package com.quavatro.ingkee.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.base.utils.GlobalContext;

/**
 * Typed views of one SharedPreferences entry.
 */
public final class PreferenceStore {

    /** File used when no SharedPreferences is given. */
    private static final String DEFAULT_FILE_NAME = "preference_store";

    private PreferenceStore() {
        // private for util class.
    }

    @NonNull
    public static StringStore ofString(@NonNull SharedPreferences preferences, @NonNull String key,
                                       @Nullable String defaultValue) {
        return new StringStore(preferences, key, defaultValue);
    }

    /**
     * Stored in the app's "preference_store" file, opened through GlobalContext on first use.
     */
    @NonNull
    public static StringStore ofString(@NonNull String key, @Nullable String defaultValue) {
        // The null preferences defer opening the default file until the first get or set.
        return new StringStore(null, key, defaultValue);
    }

    public static final class StringStore {

        @Nullable
        private volatile SharedPreferences mPreferences;
        @NonNull
        private final String mKey;
        @Nullable
        private final String mDefaultValue;

        private StringStore(@Nullable SharedPreferences preferences, @NonNull String key,
                            @Nullable String defaultValue) {
            mPreferences = preferences;
            mKey = key;
            mDefaultValue = defaultValue;
        }

        @NonNull
        private SharedPreferences preferences() {
            // Opened lazily and cached in a volatile field, so later calls skip the GlobalContext
            // lookup.
            SharedPreferences preferences = mPreferences;
            if (preferences == null) {
                preferences = GlobalContext.getAppContext()
                        .getSharedPreferences(DEFAULT_FILE_NAME, Context.MODE_PRIVATE);
                mPreferences = preferences;
            }
            return preferences;
        }

        /**
         * The stored value, or the default when nothing is stored.
         */
        @Nullable
        public String get() {
            return preferences().getString(mKey, mDefaultValue);
        }

        /**
         * Written in memory at once (a following get sees it), to disk in the background.
         */
        public void set(@Nullable String value) {
            // Putting null removes the key on Android, so a later get returns the default again.
            preferences().edit().putString(mKey, value).apply();
        }
    }
}
