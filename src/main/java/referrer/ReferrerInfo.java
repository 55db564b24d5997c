/*
 * Immutable pair of the install-referrer details and the advertising id, built after a referrer
 * fetch and handed to InstallReferrerCallback on success.
 */
package referrer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * The Play install referrer of this install and the device's advertising id (null when it could
 * not be read).
 */
public class ReferrerInfo {
    private final ReferrerDetails referrerDetails;
    /**
     * May be null, so callers must check it before use; the details are required by the
     * constructor's contract.
     */
    private final String advertisingId;

    public ReferrerInfo(@NonNull ReferrerDetails referrerDetails, @Nullable String advertisingId) {
        this.referrerDetails = referrerDetails;
        this.advertisingId = advertisingId;
    }

    @NonNull
    public ReferrerDetails getReferrerDetails() {
        return referrerDetails;
    }

    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }
}
