/*
 * Maps each tracked event kind to the lower-case string the tracker sends for it, so the string
 * and not the constant name goes out.
 */
package com.quavatro.ingkee.tracker.model;

import androidx.annotation.NonNull;

/**
 * Event types for {@link com.quavatro.ingkee.tracker.annotation.Track}; the value is what is sent
 * as md_etype.
 */
public enum LogType {
    Action("action"),
    Click("click"),
    Quality("quality");

    @NonNull
    public final String value;

    LogType(@NonNull String value) {
        this.value = value;
    }
}
