/*
 * Replaces an entry in the remote space, then makes other caches and the local one drop the old
 * copy by writing a take command for its uid and removing the local copies.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;
import com.torvelio.map.Command;

import net.jini.core.entry.Entry;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceReplaceActionListener implements ProxyActionListener {
    public void onAction(ReplaceProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl)action.getSpaceProxy();
        Object[] result = spaceProxy.getRemoteSpace().replace(action.getTemplate(), action.getNewEntry(), action.getTransaction(), action.getLease());
        // A null array, or a null first or second element, sets a null result and returns before
        // any command is written or local state is changed.
        if (result == null || result[0] == null || result[1] == null) {
            action.setResult(null);
            return;
        }
        
        Entry oldEntry = (Entry) result[0];
        
        String uid = spaceProxy.getEntryInfo(oldEntry).m_UID;
        Command cmd = Command.createTakeCommand(uid, spaceProxy.getCacheId());
        // insert take command to space
        spaceProxy.getRemoteSpace().write(cmd, action.getTransaction(), spaceProxy.getCommandLeaseTime());
        spaceProxy.takeLocals(uid);

        action.setResult(result);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReplaceProxyAction)action);
    }
}
