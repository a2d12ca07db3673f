/*
 * Serves a read-if-exists against a clustered space and stores the result on the ReadProxyAction.
 * It follows the same route as the plain read listener: SQL queries go to readSQLTemplate, while
 * other templates pass through isBroadcastingPossible and then broadcastMain or a direct
 * readBasic, with a second broadcast attempt if the direct call set broadcast mode. What differs
 * is the operation code passed to the broadcast check and packets, and the readIfExists flag given
 * to readBasic. Regex results are converted back from external entries unless the query asked for
 * them.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.ReadTakeBroadcastPacket;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ClusterSpaceReadIfExistsActionListener implements ProxyActionListener {


    public void onAction(ReadProxyAction readAction) throws Exception {

        // Requires a JSpaceClusteredProxy behind the action; the cast throws ClassCastException
        // otherwise.
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) readAction.getSpaceProxy();

        Object entry = readAction.getParam();

        // Null means no matching entry was found and is stored as is.
        Object result = null;

        //check transaction
        Transaction transaction = spaceProxy.beforeSpaceAction(readAction.getTransaction());

        if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) {
            result = spaceProxy.readSQLTemplate((SQLQuery) entry, transaction, readAction.getModifiers());
        } else {
            // Read from the RegExQuery before entry is replaced by its external entry, since only
            // this flag survives to decide the final conversion.
            boolean regExToExternalEntry = false;
            if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
                regExToExternalEntry = ((RegExQuery) entry).isExternalEntry();
                entry = ((RegExQuery) entry).getExternalEntry();
            }

            // Shared by the broadcast check, readBasic and the fallback broadcast so the broadcast
            // flag set by one is seen by the next.
            JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

            // Check if we can broadcast this readIfExists
            spaceProxy.isBroadcastingPossible(3, 2, entry, transaction, readAction.getTimeout(),
                    pmd, 1);

            if (pmd.is_active_broadcast()) {
                // Operation codes match those passed to isBroadcastingPossible above; the final
                // flag marks an externalizable parameter.
                ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(3, 2,
                        transaction, entry, readAction.getTimeout(),
                        pmd.boradcast_control, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
                result = spaceProxy.broadcastMain(bpacket, pmd);
            } else {
                // Execute readIfExists
                result = spaceProxy.readBasic(entry, transaction,
                        readAction.getTimeout(), pmd, true /*readIfExists*/, false /*take_it*/, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);

                // Check if broadcast as error mode
                if (pmd.is_active_broadcast()) {
                    // Runs only if readBasic switched pmd to broadcast mode; the broadcast result
                    // overwrites the direct one.
                    ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(3, 2,
                            transaction, entry, readAction.getTimeout(),
                            pmd.boradcast_control, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
                    result = spaceProxy.broadcastMain(bpacket, pmd);
                }
            }//else

            // Turns a non-null regex result from an external entry back into an Entry unless the
            // RegExQuery requested external entries.
            if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY && result != null && !regExToExternalEntry)
                result = spaceProxy.getEntryFromExternalEntry((Entry) result);
        }
        // set the result
        readAction.setResult(result);
    }

    /**
     * Casting to ReadProxyAction routes generic dispatch to the typed overload; other action types
     * raise ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }

}
