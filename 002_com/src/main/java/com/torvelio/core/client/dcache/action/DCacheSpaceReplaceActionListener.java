/*
 * Replaces a matching entry on the remote space and, when the replace succeeds, writes a take
 * Command for the replaced entry's UID under the action's transaction and removes that UID from
 * the local cache.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;
import com.torvelio.map.Command;

import net.jini.core.entry.Entry;

public class DCacheSpaceReplaceActionListener implements ProxyActionListener<ReplaceProxyAction> {
    public void onAction(ReplaceProxyAction replaceAction) throws Exception {
            DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) replaceAction.getSpaceProxy();


            Object[] replRes = spaceProxy.getRemoteSpace().replace(replaceAction.getTemplate(),
                    replaceAction.getNewEntry(),
                    replaceAction.getTransaction(),
                    replaceAction.getLease());
            // A null array, or a null in either of the first two slots, sets a null result and
            // returns before any Command is written or any local entry is removed.
            if (replRes == null || replRes[0] == null || replRes[1] == null) {
                replaceAction.setResult(null);
                return;
            }
            // Slot 0 is cast to Entry and supplies the UID used for both the Command and the local
            // eviction.
            Entry replEntry = (Entry) replRes[0];
            String uid = spaceProxy.getEntryInfo(replEntry).m_UID;

            spaceProxy.getRemoteSpace().write(Command.createTakeCommand(uid, spaceProxy.getCacheId()),replaceAction.getTransaction(), spaceProxy.getCommandLeaseTime());
            spaceProxy.takeLocals(uid);
            replaceAction.setResult(replRes);
    }


}
