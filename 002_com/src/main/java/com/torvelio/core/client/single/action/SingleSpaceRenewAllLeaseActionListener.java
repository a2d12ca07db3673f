/*
 * Renews the leases of a batch of entries for the action's duration with one remote call, passing
 * UIDs, class names and object types, and stores the returned array as the only element of the
 * action's result list.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.RenewAllLeaseProxyAction;

import java.util.ArrayList;
import java.util.List;

public class SingleSpaceRenewAllLeaseActionListener  implements ProxyActionListener<RenewAllLeaseProxyAction> {
    @Override
    public void onAction(RenewAllLeaseProxyAction action)
            throws Exception {
        JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();

        final Object[] result = proxy.getRemoteJSpace().renewAll(action.getEntryUIDs(), action.getClassNames(), action.getObjectTypes(), action.getDuration());
        List<Object[]> results = new ArrayList<Object[]>();
        results.add(result);
        action.setResult(results);
    }
}
