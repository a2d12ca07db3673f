/*
 * Sends replication batches asynchronously by handing the whole operation list to the replicator's
 * protocol adaptor in a single dispatch call.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.Replicator;

import java.rmi.RemoteException;
import java.util.List;

public class ParallelAsyncReplicator extends ReplicationConnector {

    public ParallelAsyncReplicator(Replicator replicator,
                          String s,
                          String t,
                          boolean isLeaseReminder,
                          ReplicationTransmissionPolicy reppolicy,
                          Replicator.ReplMemberInfo reploginfo,
                          ReplicationPolicy replPolicy)
            throws RemoteException {

        super(replicator, s, t, isLeaseReminder, -1, reppolicy, reploginfo, replPolicy);
        setName("ParallelASyncReplicator");
        // Marks the connector as asynchronous only after the base constructor has finished setting
        // it up.
        setAsync(true);
    }

    public boolean replicate(OperationContext ot,
                             List operList,
                             long minNBTime) throws Exception {

        // One-way members' channels are the sync-dispatch participants: each gets the batch one-way.
        replicator.protocolAdaptor.dispatch(operList);
        // The result is always true once dispatch returns. If dispatch throws, the exception
        // propagates to the caller instead.
        return true;
    }


}
