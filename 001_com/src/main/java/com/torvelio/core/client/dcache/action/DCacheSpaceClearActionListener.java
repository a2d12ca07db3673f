/*
 * Rejects the clear action for the distributed-cache proxy: every call throws
 * UnsupportedOperationException and nothing is changed.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceClearActionListener implements ProxyActionListener {
    public void onAction(ProxyAction action) throws Exception {
        throw new UnsupportedOperationException("Clear not supported in DCache.");
    }
}
