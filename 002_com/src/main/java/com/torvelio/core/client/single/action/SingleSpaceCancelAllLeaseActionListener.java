/*
 * Cancels the leases of a batch of entries with one remote call, passing the action's UIDs, class
 * names and object types, and stores the returned exception array as the only element of the
 * action's result list.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.CancelAllLeaseProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import java.util.ArrayList;
import java.util.List;

public class SingleSpaceCancelAllLeaseActionListener implements ProxyActionListener<CancelAllLeaseProxyAction> {
    @Override
    public void onAction(CancelAllLeaseProxyAction action)
            throws Exception {
        JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();
        final Exception[] result = proxy.getRemoteJSpace().cancelAll(action.getEntryUIDs(), action.getClassNames(), action.getObjectTypes());
        List<Exception[]> results = new ArrayList<Exception[]>();
        results.add(result);
        action.setResults(results);
    }
}
