package com.torvelio.core.cluster.connectivity;

import com.torvelio.core.cluster.LBProxyHolder;

/**
 * Listener interface to get notification on state changes of member-proxies.
 */
public interface IProxyStateListener {
    public void beforeStateChange(LBProxyHolder proxyHolder, LBProxyHolder.State state);

    /**
     * This is the counterpart of beforeStateChange for the same holder.
     */
    public void afterStateChange(LBProxyHolder proxyHolder, LBProxyHolder.State state);
}
