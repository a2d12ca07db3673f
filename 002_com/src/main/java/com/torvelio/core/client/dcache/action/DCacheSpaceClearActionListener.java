/*
 * Rejects every clear action on a distributed-cache proxy by throwing
 * UnsupportedOperationException, touching neither the local nor the remote space.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class DCacheSpaceClearActionListener  implements ProxyActionListener<ProxyAction>{
    public void onAction(ProxyAction action) throws Exception {
        throw new UnsupportedOperationException("Clear not supported in DCache.");
    }
}
