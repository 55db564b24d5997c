/*
 * Wraps a ServiceInfoContent built from an entrance address and answers key and URL lookups by
 * delegating to it, while a RefreshStrategy drives calls to refresh. create validates the
 * entrance, builds the content and immediately attaches a strategy, so each instance starts
 * refreshing as soon as it is created.
 */
package com.quavatro.ingkee.serviceinfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.quavatro.ingkee.serviceinfo.refresh.Refreshable;

/**
 * 用于描述一组 key-host 配置项。
 */
@SuppressWarnings("unused")
class ServiceInfo implements Refreshable {

    private final ServiceInfoContent mContent;

    private RefreshStrategy mRefreshStrategy;

    private ServiceInfo(@NonNull ServiceInfoContent serviceInfoContent) {
        mContent = serviceInfoContent;
    }

    @NonNull
    public static ServiceInfo create(@NonNull String entrance, @Nullable RefreshStrategy refreshStrategy) {
        // Contract.require throws AssertionError only in debuggable builds; otherwise it logs, and
        // creation goes on with the invalid entrance.
        Contract.require(ServiceInfoConfigParser.isValidConfig(entrance), "Got a invalid config.");

        final ServiceInfoContent serviceInfoContent = ServiceInfoContent.from(entrance);

        ServiceInfo serviceInfo = new ServiceInfo(serviceInfoContent);
        serviceInfo.setRefreshStrategy(refreshStrategy);
        return serviceInfo;
    }

    /**
     * 根据 serviceInfoName 返回对应的 key
     *
     * @param serviceInfoName 业务名称
     * @return serviceInfoName 对应的 key
     */
    @AnyThread
    public @NonNull
    String getKey(@NonNull String serviceInfoName) {
        return mContent.getKey(serviceInfoName);
    }

    /**
     * 根据 serviceInfoName 返回对应的请求地址
     *
     * @param serviceInfoName 业务名称
     * @return serviceInfoName 对应的请求 url
     */
    @AnyThread
    public @NonNull
    String getUrl(@NonNull String serviceInfoName) {
        return mContent.getUrl(serviceInfoName);
    }

    /**
     * 尝试去请求获取线上配置。
     */
    @AnyThread
    @Override
    public void refresh(@Nullable RefreshListener refreshListener) {
        mContent.refresh(refreshListener);
    }

    public void setRefreshStrategy(@Nullable RefreshStrategy refreshStrategy) {
        // The old strategy is stopped before it is replaced, so two strategies do not keep
        // refreshing the same instance.
        if (mRefreshStrategy != null)
            mRefreshStrategy.stopRefreshing();

        // Null falls back to DefaultRefreshStrategy, so an instance always has a started strategy
        // after this call.
        this.mRefreshStrategy = (refreshStrategy == null ? new RefreshStrategy.DefaultRefreshStrategy() : refreshStrategy);
        this.mRefreshStrategy.startRefresh(ServiceInfo.this);
    }

    public void stopRefresh() {
        if (mRefreshStrategy != null)
            mRefreshStrategy.stopRefreshing();
    }

}
