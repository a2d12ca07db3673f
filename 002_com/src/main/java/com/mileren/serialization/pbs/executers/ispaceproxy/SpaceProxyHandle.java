/*
 * Pairs a space proxy with the url it was found by, so that a proxy handle keeps both together.
 */
package com.mileren.serialization.pbs.executers.ispaceproxy;

import com.torvelio.core.IJSpace;

/**
 * A space proxy held for the native side, with the url it was found by.
 */
public class SpaceProxyHandle {
    private final IJSpace proxy;
    private final String url;

    public SpaceProxyHandle(IJSpace proxy, String url) {
        this.proxy = proxy;
        this.url = url;
    }

    public IJSpace getProxy() {
        return proxy;
    }

    public String getUrl() {
        return url;
    }
}
