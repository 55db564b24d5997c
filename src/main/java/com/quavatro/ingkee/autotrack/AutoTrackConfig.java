package com.quavatro.ingkee.autotrack;

/**
 * biz is sent with every auto-tracked event.
 */
public class AutoTrackConfig {
    public String biz = "";
}
