/*
 * Serves a read-multiple request against a clustered space and stores the array of matches on a
 * ReadMultipleProxyAction. The typed onAction unpacks the action and hands every argument to
 * readMultiple, which first runs the transaction through beforeSpaceAction. SQL queries are
 * answered by readMultSQLTemplate alone. Other templates go through isBroadcastingPossible and
 * then either broadcastMain with an RTMultipleBroadcastPacket or readMultipleBasic, with a
 * broadcast retry if the direct call set broadcast mode. Regex results are converted element by
 * element from external entries unless the query asked to keep them.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.RTMultipleBroadcastPacket;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceReadMultipleActionListener implements ProxyActionListener {

    /**
     * The action's proxy must be a JSpaceClusteredProxy; the EXTERNALIZABLE param type is reduced
     * to a boolean before delegating.
     */
    public void onAction(ReadMultipleProxyAction readAction) throws Exception {

        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) readAction.getSpaceProxy();

        Object[] result = readMultiple(spaceProxy, readAction.getParam(),
                readAction.getParamQueryType(), readAction.getTransaction(), readAction.getMaxEntries(),
                readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);

        // set the result
        readAction.setResult(result);
    }

    /**
     * Returns the matches, possibly null; maxEntries is passed unchanged to the broadcast check,
     * to the packet and to readMultipleBasic.
     */
    protected Object[] readMultiple(JSpaceClusteredProxy spaceProxy, Object inputTemplate,
                                    ParamProxyAction.ParamQueryType paramQueryType, Transaction transaction,
                                    int maxEntries, int modifiers, boolean isExternalizable)
            throws TransactionException, UnusableEntryException, RemoteException {
        // The transaction returned by beforeSpaceAction replaces the caller's and is the one every
        // later call uses.
        transaction = spaceProxy.beforeSpaceAction(transaction);

        // SQL queries bypass the broadcast logic and regex conversion entirely.
        if (paramQueryType == ParamProxyAction.ParamQueryType.SQL_QUERY) {
            return spaceProxy.readMultSQLTemplate((SQLQuery) inputTemplate, transaction, maxEntries, modifiers);
        }

        // Taken from the RegExQuery before inputTemplate is replaced by its external entry.
        boolean regExToExternalEntry = false;
        if (paramQueryType == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
            regExToExternalEntry = ((RegExQuery) inputTemplate).isExternalEntry();
            inputTemplate = ((RegExQuery) inputTemplate).getExternalEntry();
        }

        // The broadcast check that follows gets a zero timeout and maxEntries as its last
        // argument, where single reads pass a timeout and 1.
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

        // check if we can broadcast this readMultiple
        spaceProxy.isBroadcastingPossible(10, 2, inputTemplate, transaction, 0L, pmd, maxEntries);

        Object[] res = null;
        RTMultipleBroadcastPacket bpacket = null;

        // Broadcast flag set by isBroadcastingPossible.
        if (pmd.is_active_broadcast()) {
            try {
                bpacket = new RTMultipleBroadcastPacket(10, 2,
                        transaction, inputTemplate, maxEntries, pmd.boradcast_control, modifiers, isExternalizable);

                res = (Object[]) spaceProxy.broadcastMain(bpacket, pmd);
            } catch (InterruptedException ex) {
                // An interrupted broadcast is rethrown unchecked with only the exception message,
                // so callers see a RuntimeException rather than InterruptedException.
                throw new RuntimeException(ex.getMessage());
            }
        } else {
            // read it
            res = spaceProxy.readMultipleBasic(inputTemplate, transaction, maxEntries, false, pmd, modifiers, isExternalizable);

            // check again--if there is a problem and broadcast as error mode
            if (pmd.is_active_broadcast()) {
                // Reached only if readMultipleBasic switched pmd to broadcast mode; the broadcast
                // result replaces the direct one.
                try {
                    bpacket = new RTMultipleBroadcastPacket(10, 2,
                            transaction, inputTemplate, maxEntries, pmd.boradcast_control, modifiers, isExternalizable);

                    res = (Object[]) spaceProxy.broadcastMain(bpacket, pmd);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex.getMessage());
                }
            }
        }

        if (paramQueryType == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
            // The cast assumes regex reads return an Entry array; it is done before the null
            // check, and casting null is allowed.
            Entry[] results = (Entry[]) res;
            // Each element is converted in place, so the returned array is the same one the read
            // produced.
            if (res != null && !regExToExternalEntry)
                for (int i = 0; i < res.length; i++)
                    res[i] = spaceProxy.getEntryFromExternalEntry(results[i]);
        }
        return res;
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadMultipleProxyAction) action);
    }
}
