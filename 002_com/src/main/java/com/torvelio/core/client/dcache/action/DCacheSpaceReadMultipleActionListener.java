/*
 * Reads up to maxEntries matches, trying the local space first. Only when the local space returns
 * fewer than maxEntries is the remote space queried, and then the remote array replaces the local
 * one entirely and each of its entries is cached. For example, with maxEntries 10 and 4 local
 * hits, the action's result is whatever the remote read returns, not those 4 plus more.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.action.ResultProxyAction;

import net.jini.core.entry.Entry;

public class DCacheSpaceReadMultipleActionListener  implements ProxyActionListener<ReadMultipleProxyAction> {
    public void onAction(ReadMultipleProxyAction readAction) throws Exception {

        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
        Object template = readAction.getParam();
        Object[] entries = new Object[0];
        // The local read has no transaction, and any exception it throws is swallowed, leaving the
        // empty array so that the remote path is taken.
        try {
        entries  =  spaceProxy.getLocalSpace().readMultiple(template, null, readAction.getMaxEntries());
        }catch (Exception e){}
        //If founded entry less then expected - read in space
        if(entries.length<readAction.getMaxEntries()){
            // For the ENTRY result type the template is cast to Entry to select that readMultiple
            // overload; every other result type uses the Object overload.
            if (readAction.getResultType() == ResultProxyAction.ResultType.ENTRY)
                entries = spaceProxy.getRemoteSpace().readMultiple((Entry) template, readAction.getTransaction(), readAction.getMaxEntries());
            else
                entries = spaceProxy.getRemoteSpace().readMultiple(template, readAction.getTransaction(), readAction.getMaxEntries());
            // When the template is an ExternalEntry flagged to return only UIDs, the caching loop
            // is skipped and the remote array is returned as is.
            boolean onlyUID = (template instanceof ExternalEntry) && ((ExternalEntry) template).isReturnOnlyUids();

            if(!onlyUID){
                for(int i=0; i<entries.length; i++)
                    spaceProxy.cache(entries[i]);
            }
        }
        readAction.setResult(entries);


    }


}
