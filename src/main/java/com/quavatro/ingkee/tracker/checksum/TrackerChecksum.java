/*
 * Derives an MD5 check value for a tracking event from its timestamp, user id and session, with a
 * character XOR helper used in building the input string.
 */
package com.quavatro.ingkee.tracker.checksum;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.tracker.model.TrackerMd5Utils;

public class TrackerChecksum {

    @Nullable
    public static String buildChecksum(long timestamp, String uid, String session) {

        String checksum = "";
        // Three layouts depending on the uid. A uid longer than 4 chars gets one masked segment
        // between uid and session. A uid of 1 to 4 chars adds a second masked segment after the
        // session. A null or empty uid is left out entirely. A null session is concatenated as the
        // text "null".
        if (!TextUtils.isEmpty(uid) && uid.length() > 4) {
            checksum = "" + timestamp + uid + applyXorMask("") + session;
        } else if (!TextUtils.isEmpty(uid) && uid.length() <= 4) {
            checksum = "" + timestamp + uid + applyXorMask("") + session + applyXorMask("");
        } else {
            checksum = "" + timestamp + applyXorMask("") + session + applyXorMask("");
        }

        return TrackerMd5Utils.encode(checksum.getBytes());
    }

    @NonNull
    public static String applyXorMask(String str) {
        char[] arr = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            // XOR with 20000 is its own inverse, so masking twice restores the input; e.g. 'A'
            // (65) becomes char 20065 and maps back to 65.
            arr[i] ^= 20000;
        }
        return new String(arr);
    }
}
