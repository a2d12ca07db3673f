/*
 * Serves a single read from a clustered space for a ReadProxyAction and stores the outcome on that
 * action. SQL queries go straight to readSQLTemplate. Other templates, with regex queries first
 * unwrapped to their external entry, are checked by isBroadcastingPossible, which fills a
 * ProxyMethodData that chooses between broadcastMain and a direct readBasic. A direct read can
 * switch that same ProxyMethodData into broadcast mode, and then the read is reissued as a
 * broadcast. The generic onAction casts and delegates, so callers must hand in a ReadProxyAction.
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

public class ClusterSpaceReadActionListener
        implements ProxyActionListener {

    public void onAction(ReadProxyAction readAction) throws Exception {

        // The cast requires the action's proxy to be a JSpaceClusteredProxy; any other proxy type
        // fails here with ClassCastException.
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) readAction.getSpaceProxy();

        // Holds an SQLQuery or RegExQuery depending on getParamQueryType; for regex queries it is
        // reassigned below to the wrapped external entry.
        Object entry = readAction.getParam();

        //check transaction
        Transaction transaction = spaceProxy.beforeSpaceAction(readAction.getTransaction());

        // Stays null when nothing matches, and null is then what setResult stores on the action.
        Object result = null;

        if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) {
            result = spaceProxy.readSQLTemplate((SQLQuery) entry, transaction, readAction.getModifiers());
        } else {
            // Captured before entry is overwritten, because the RegExQuery wrapper is lost
            // afterwards and this flag decides the conversion at the end.
            boolean regExToExternalEntry = false;
            if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
                regExToExternalEntry = ((RegExQuery) entry).isExternalEntry();
                entry = ((RegExQuery) entry).getExternalEntry();
            }
            // One ProxyMethodData is shared by the broadcast check, the direct read and any
            // fallback broadcast, carrying the broadcast flag and boradcast_control between them.
            JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

            // check if we can broadcast this read
            spaceProxy.isBroadcastingPossible(2, 2, entry, transaction, readAction.getTimeout(),
                    pmd, 1);

            if (pmd.is_active_broadcast()) {
                // The packet reuses the operation codes given to isBroadcastingPossible so both
                // agree; the last argument tells members whether the parameter is externalizable.
                ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(2, 2,
                        transaction, entry, readAction.getTimeout(),
                        pmd.boradcast_control, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
                result = spaceProxy.broadcastMain(bpacket, pmd);
            } else {
                // read it
                result = spaceProxy.readBasic(entry, transaction, readAction.getTimeout(), pmd, false /* not only if exists */, false /* take */, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);

                //check if broadcast as error mode
                if (pmd.is_active_broadcast()) {
                    // Reached when readBasic turned on broadcast mode in pmd during its own call;
                    // the broadcast result replaces whatever readBasic returned.
                    ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(2, 2,
                            transaction, entry, readAction.getTimeout(),
                            pmd.boradcast_control, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
                    result = spaceProxy.broadcastMain(bpacket, pmd);
                }
            }//else

            // Regex reads return external entries; unless the RegExQuery asked to keep them, a
            // non-null result is converted back to an Entry, while null skips conversion.
            if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY && result != null && !regExToExternalEntry)
                result = spaceProxy.getEntryFromExternalEntry((Entry) result);
        }

        // set the result
        readAction.setResult(result);
    }

    /**
     * Dispatch entry point; any action that is not a ReadProxyAction fails here with
     * ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }

}
