/*
 * Collects channel descriptions in the order they are added, for the launcher to create later;
 * each one has a group id and name, a channel id and name, and an importance that can be set
 * fluently.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification channels (each in an optional group) the app asks to have created, in order.
 */
public class NotificationChannelParams {
    /**
     * Kept in insertion order, with no filtering of duplicate ids.
     */
    private final List<ChannelInfo> channels = new ArrayList<>();

    public void add(@NonNull ChannelInfo channelInfo) {
        channels.add(channelInfo);
    }

    @NonNull
    public List<ChannelInfo> getChannels() {
        // Returns the live list and not a copy, so changes made by the caller show up in later
        // reads.
        return channels;
    }

    public static class ChannelInfo {
        @Nullable
        public final String groupId;
        @Nullable
        public final String groupName;
        @Nullable
        public final String channelId;
        @Nullable
        public final String channelName;
        /** A NotificationManager importance; unspecified until set. */
        public int importance = NotificationManager.IMPORTANCE_UNSPECIFIED;

        /**
         * Any of the four names may be null: the launcher skips a channel whose id is empty and
         * only makes a group when groupId is non-empty.
         */
        public ChannelInfo(@Nullable String groupId, @Nullable String groupName, @Nullable String channelId,
                           @Nullable String channelName) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.channelId = channelId;
            this.channelName = channelName;
        }

        @NonNull
        public ChannelInfo withImportance(int importance) {
            // Changes this instance and returns it, so new
            // ChannelInfo(...).withImportance(NotificationManager.IMPORTANCE_HIGH) can be passed
            // straight to add.
            this.importance = importance;
            return this;
        }
    }
}
