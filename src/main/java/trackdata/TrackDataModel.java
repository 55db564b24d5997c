/*
 * Immutable record for the activation event: the class annotation gives the tracker its event id,
 * type and priority, and each public field is one value of the report. The referrer values use
 * boxed types, so a failed referrer read can leave each of them null, while the id and package
 * name are not marked nullable and the duration is a primitive that is always present. All values
 * are fixed at construction and never change after.
 */
package trackdata;

import androidx.annotation.Nullable;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import java.util.Map;

/**
 * The activation report sent once after AppsFlyer is started: the Play install referrer (every
 * referrer field and the advertising id null when it could not be read), the AppsFlyer id, the
 * conversion data known by then and how long the referrer fetch took. Core: uploaded at once and
 * never dropped for lack of room.
 */
@Track(md_eid = "app_activate", md_etype = LogType.Action, md_priority = TrackerPriority.Core)
public class TrackDataModel {
    public final String install_referrer;
    /**
     * Boxed so null can stand for a timestamp that could not be read; the names show the values
     * are in seconds.
     */
    public final Long referrer_click_timestamp_seconds;
    public final Long install_begin_timestamp_seconds;
    public final Long referrer_click_timestamp_server_seconds;
    public final Long install_begin_timestamp_server_seconds;
    public final String install_version;
    public final Boolean google_play_instant;
    public final String advertising_id;
    public final String apps_flyer_id;
    public final String package_name;
    /**
     * Stored as given and not copied, so later changes to the caller's map show up in the report.
     */
    public final Map<String, Object> conversion_data;
    /** Milliseconds from the start of the referrer fetch to its answer. */
    public final long referrer_duration;

    /**
     * Parameters follow the field order one for one; only the duration is primitive, so it is
     * always present, 0 included.
     */
    public TrackDataModel(@Nullable String installReferrer, @Nullable Long referrerClickTimestampSeconds,
                          @Nullable Long installBeginTimestampSeconds, @Nullable Long referrerClickTimestampServerSeconds,
                          @Nullable Long installBeginTimestampServerSeconds, @Nullable String installVersion,
                          @Nullable Boolean googlePlayInstant, @Nullable String advertisingId, String appsFlyerId,
                          String packageName, @Nullable Map<String, Object> conversionData, long referrerDuration) {
        this.install_referrer = installReferrer;
        this.referrer_click_timestamp_seconds = referrerClickTimestampSeconds;
        this.install_begin_timestamp_seconds = installBeginTimestampSeconds;
        this.referrer_click_timestamp_server_seconds = referrerClickTimestampServerSeconds;
        this.install_begin_timestamp_server_seconds = installBeginTimestampServerSeconds;
        this.install_version = installVersion;
        this.google_play_instant = googlePlayInstant;
        this.advertising_id = advertisingId;
        this.apps_flyer_id = appsFlyerId;
        this.package_name = packageName;
        this.conversion_data = conversionData;
        this.referrer_duration = referrerDuration;
    }
}
