/*
 * Offers a null check that returns its argument, delegating to Glide's Preconditions helper.
 */
package util;

import com.bumptech.glide.util.Preconditions;

public final class Checks {

    private Checks() {
    }

    /**
     * Returns {@code arg}, or throws NullPointerException if it is null.
     */
    public static <T> T checkNotNull(T arg) {
        return Preconditions.checkNotNull(arg);
    }
}
