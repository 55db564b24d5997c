/*
 * Reports how an install-referrer lookup ended: either with the referrer details and advertising
 * id, or with an error code and message.
 */
package listener;

import referrer.ReferrerInfo;

/**
 * The outcome of one install-referrer fetch: exactly one of the two is called, once.
 */
public interface InstallReferrerCallback {
    void onInstallReferrerSuccess(ReferrerInfo referrerInfo);

    /**
     * @param errorCode an InstallReferrerResponse code
     */
    void onInstallReferrerError(int errorCode, String message);
}
