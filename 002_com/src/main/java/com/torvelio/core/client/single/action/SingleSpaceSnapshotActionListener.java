/*
 * Turns the action's entry or query into an entry packet, registers that packet with the remote
 * space through snapshot, and returns an entry representing it. SQL queries are converted through
 * the proxy and regex queries through their own external entry; a plain entry is used as given.
 * The result is the entry itself when it is an ExternalEntry, and otherwise an EntrySnapshot
 * wrapping the packet that was sent. No transaction, timeout or modifiers from the action are
 * used.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

/** 
 * Single implementation for the {@link
 * com.torvelio.core.client.JSpaceProxy#snapshot(net.jini.core.entry.Entry)} action.
 * See {@link com.torvelio.core.client.action.SnapshotProxyAction} 
 */
public class SingleSpaceSnapshotActionListener implements ProxyActionListener<SnapshotProxyAction> {
    public void onAction(SnapshotProxyAction action)
        throws Exception {
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        Entry paramEntry = (Entry)action.getParam();

        // This runs before the null check, so it is still called when the parameter is null and
        // the method then throws.
        spaceProxy.beforeSpaceAction(null);

        Entry entryOrTemplate = paramEntry;
        // A null parameter is rejected with IllegalArgumentException before any conversion or
        // remote call.
        if( entryOrTemplate == null ) {
            final String message = "Cannot accept null Entry/Template.";
            throw new IllegalArgumentException(message);
        }

        //Get external entry
        switch (action.getParamQueryType()) {
            case SQL_QUERY:
                // The SQL query is converted to a template entry by the proxy, with null as the
                // second argument.
                entryOrTemplate = spaceProxy.getSQLTemplate((SQLQuery) paramEntry, null);
                break;

            case REGEX_QUERY:
                // A regex query supplies its own external entry, which later makes the result that
                // same object.
                entryOrTemplate = ((RegExQuery)paramEntry).getExternalEntry();
                break;
            case NO_QUERY:
                //No need for special handling here
            default:
                //nothing to do - execute as-is
                break;
        }


        //create an entryPacket off an actual entry.
        EntryPacket entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(), entryOrTemplate, false, true);


        //perform the actual operation
        try {
            // The result built below wraps this same packet, so it reflects what was sent to the
            // remote space.
            spaceProxy.getRemoteJSpace().snapshot(entryPacket);
        }catch(UnusableEntryException entryEx){
            // UnusableEntryException is rethrown as InternalSpaceException, with its toString as
            // the message and the original exception as the cause.
            throw new InternalSpaceException(entryEx.toString(), entryEx);
        }

        //create result entry
        final Entry result;
        if(entryOrTemplate instanceof ExternalEntry )
            result = entryOrTemplate;
        else
            result = new EntrySnapshot(entryPacket);
        // Any result that is a ConverterExternalEntry gets convertToPojo set to true before it is
        // handed back.
        if (result instanceof ConverterExternalEntry) {
            ((ConverterExternalEntry)result).setConvertToPojo(true);
        }

        action.setResult(result);

    }
}
