/*
 * Serves a read-multiple action by reading from the local space first, then falls back to the
 * remote space when the local answer is short, caching every entry the remote space returns.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;

import net.jini.core.entry.Entry;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceReadMultipleActionListener implements
        ProxyActionListener {

    public void onAction(ReadMultipleProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = ((DCacheSpaceImpl)action.getSpaceProxy());
        Entry template = (Entry) action.getParam();
        Entry[] result = new Entry[0];

        /* add local results */
        try {
            // The local read runs without a transaction, and any failure is swallowed and leaves
            // the empty array.
            result = spaceProxy.getLocalSpace().readMultiple(template, null, action.getMaxEntries());
        } catch (Exception ex) {
            // do nothing
        }

        /* if there is room then query the remote space */
        if (result.length < action.getMaxEntries()) {
            // The remote array replaces the local one rather than adding to it: with maxEntries 10
            // and 4 local hits, the result holds only what the remote space returns.
            result = spaceProxy.getRemoteSpace().readMultiple(template, action.getTransaction(), action.getMaxEntries());
            for (int i = 0; i < result.length; i++) {
                spaceProxy.cache(result[i]);
            }
        }
        action.setResult(result);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadMultipleProxyAction) action);
    }
}
