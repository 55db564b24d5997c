package com.quavatro.ingkee.ikdnsoptimize.core;

import androidx.annotation.NonNull;

/**
 * description: 请求URL工场
 */
public interface UrlFactory {

    /**
     * @return 请求URL
     */
    @NonNull
    String get();

}
