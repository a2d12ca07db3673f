/*
 * Registers one notify template on every partition of a clustered space and gives the caller a
 * single composite registration. register stores the template and its arguments in a
 * NotifyLeaseHolder. registerWithTargets then tries the members of each target group in order
 * until one accepts. For Command templates, each target lease goes to a LeaseRenewalManager and is
 * mapped to its group index; when a renewal fails, notify re-registers with that one group, and a
 * group that cannot be recovered lowers the holder's remaining target count. shouldBroadcast
 * decides beforehand whether a template should be broadcast this way at all.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.LoadBalanceBroadcastInfo;
import com.torvelio.core.cluster.LoadBalancingPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.Command;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

public class BroadcastNotifyRegistrar implements LeaseListener
{
    /**
     * Passed to registerWithTargets to mean every group rather than a single group index.
     */
    private static final int NO_INDEX = -1;
    /**
     * Number of attempts notify makes to re-register a group after its lease renewal failed.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Pause after each failed attempt, including the last, so a group that never recovers holds
     * the renewal callback for about 3 x 5000 ms = 15 seconds.
     */
    private static final long RETRY_INTERVAL_MS = 5000;

    /* Default member name, returned when no member is selected */
    private static final String NO_MEMBER = "@";

    private JSpaceClusteredProxy clusteredProxy;
    private LoadBalanceBroadcastInfo broadcastInfo;
    /**
     * Created lazily by register for the first Command template, then reused for every later
     * renewal.
     */
    private LeaseRenewalManager renewalManager;
    /**
     * Holds the arguments of the most recent register call; re-registrations after a renewal
     * failure reuse them, and release lowers its remaining count.
     */
    private NotifyLeaseHolder leaseHolder;

    // key: Lease, value: Integer - index of the target group
    private HashMap leaseToIndex;

    private final static Logger logger = Logger.getLogger("com.mileren.client");

    public BroadcastNotifyRegistrar(IJSpace clusteredSpace)
    {
        // The cast is unchecked, so a space that is not a JSpaceClusteredProxy throws
        // ClassCastException here; shouldBroadcast returns false for such spaces.
        this.clusteredProxy = (JSpaceClusteredProxy) clusteredSpace;
        // The returned info supplies the target groups and their count, which registerWithTargets
        // walks and NotifyLeaseHolder starts counting from.
        this.broadcastInfo = this.clusteredProxy.setLoadBalanceBroadcastCondition(LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES, 6);
    }

    /**
     * register uniformly a notify on all the targets.
     * 
     * @return a single event registration
     */
    public EventRegistration register(Entry tmpl, Transaction txn, RemoteEventListener listener,
            long lease, MarshalledObject handback, int modifiers) throws TransactionException,
            RemoteException
    {
        boolean isRenewable = false;

        // Only Command templates have their target leases renewed here; the map is recreated on
        // every such call, so leases from an earlier registration are no longer tracked for
        // re-registration or cancellation.
        if (tmpl instanceof Command)
        {
            isRenewable = true;

            leaseToIndex = new HashMap();

            if (renewalManager == null)
                renewalManager = new LeaseRenewalManager();
        }

        // Each call replaces the holder, so later renewal failures re-register with the newest
        // template and arguments; remainingTargets starts at the number of targets.
        this.leaseHolder = new NotifyLeaseHolder(tmpl, txn, listener, lease, handback, modifiers,
                broadcastInfo.getNumOfTargets());
        // Gives the holder's cancel a path back to cancelLeases on this registrar.
        this.leaseHolder.registrar = this;

        long regId = registerWithTargets(NO_INDEX, isRenewable);
        // The id is the one from the last group that accepted; the lease is the holder itself, the
        // event source is null and the sequence number is 0.
        return new EventRegistration(regId, null, leaseHolder, 0L);
    }

    /**
     * With NO_INDEX every target group is walked, otherwise only the group at startPoint; within a
     * group the members are tried in list order and the first success ends that group. Returns the
     * id of the last success and throws only when every walked group failed.
     */
    private long registerWithTargets(int startPoint, boolean isRenewable) throws RemoteException
    {
        assert startPoint < broadcastInfo.getNumOfTargets() : startPoint;

        EventRegistration eventReg;
        long regId = 0;
        int numOfFails = 0;
        int counter = 0;
        StringBuffer failedMembers = null;
        ArrayList memberList = null;
        List groupList;

        if (startPoint == NO_INDEX)
        {
            groupList = broadcastInfo.getTargetGroups();
            // From here startPoint doubles as the running group index, so renewLease records which
            // group each new lease belongs to.
            startPoint = 0;
        }
        else
        {
            groupList = new ArrayList(1);
            groupList.add(broadcastInfo.getTargetGroup(startPoint));
        }

        // go over the broadcast list (one member per partition)
        Iterator groupIter = groupList.iterator();
        while (groupIter.hasNext())
        {
            memberList = (ArrayList) groupIter.next();

            // Both are reset for every group, so the text in the final exception lists only the
            // failed members of the last group walked.
            counter = 0;
            failedMembers = null;

            for (Iterator memberIter = memberList.iterator(); memberIter.hasNext();)
            {
                String currMemberName = (String) memberIter.next();
                try
                {
                    eventReg = clusteredProxy.getTargetSpaceProxyByMemberName(currMemberName)
                                             .notify(leaseHolder.entry, 
                                             leaseHolder.transaction,
                                             leaseHolder.listener, 
                                             leaseHolder.duration, 
                                             leaseHolder.marshalledObject,
                                             leaseHolder.modifiers,
                                             null);

                    regId = eventReg.getID();

                    // The lease returned by the member is the one kept alive; the holder's own
                    // lease is never sent to a target.
                    if (isRenewable)
                        renewLease(Integer.valueOf(startPoint), eventReg.getLease(),
                                leaseHolder.duration);

                    // One accepting member is enough for the group; the remaining members are not
                    // contacted.
                    break; // success - proceed with next group
                }
                catch (Exception ex)
                {
                    if (logger.isLoggable(Level.FINER))
                        logger
                                .log(
                                        Level.FINER,
                                        new StringBuffer()
                                                .append(
                                                        "Failed to register a notification template with one of the partition members. [member: <")
                                                .append(currMemberName).append("> cause: ").append(
                                                        ex).append("]").toString(), ex);

                    if (failedMembers == null)
                        failedMembers = new StringBuffer();

                    counter++;

                    failedMembers.append(new StringBuffer().append("\n").append(counter).append(
                            ". member: ").append(currMemberName).append("\t- Not Available, cause: ")
                            .append(ex).toString());
                }
            }

            // Advanced once per group, whether it succeeded or not, so the index stays aligned
            // with the group list.
            startPoint++;

            // Example: a group of two members where both throw ends with counter 2 equal to size
            // 2, so the group counts as failed.
            if (counter == memberList.size()) // all members in this group failed
                numOfFails++;
        }

        // Example: with three groups and one failed group, numOfFails is 1, so the failure is only
        // logged and regId is returned; all three failing throws. An empty group list also throws,
        // since 0 equals 0.
        if (numOfFails == groupList.size()) // all died
            throw new RemoteException(new StringBuffer().append(
                    "Could not locate any of the available groups:\n\t").append((Object) failedMembers)
                    .append("\n").toString());

        // At FINE the failed member details are logged; otherwise only the number of failed groups
        // is logged at WARNING.
        if (numOfFails > 0)
        {
            if (logger.isLoggable(Level.FINE))
                logger
                        .log(Level.FINE,
                                "Could not register a notification template with some of the partition members: {0}",
                                failedMembers);
            else if (logger.isLoggable(Level.WARNING))
                logger
                        .log(
                                Level.WARNING,
                                "Could not register a notification template with #{0} of the partition members.\n\tLower the logger level to FINE/FINER for more informative details.",
                                Integer.valueOf(numOfFails));
        }

        return regId;
    }

    /**
     * Returns false for anything other than a clustered proxy and when broadcasting is disabled.
     * Under BROADCAST_IF_NULL_VALUES it also requires a fixed-ownership load balancing policy and
     * a template the load balancer cannot route to one member; any other enabled condition
     * broadcasts every template.
     */
    public static boolean shouldBroadcast(IJSpace clusteredSpace, Object tmpl) throws RemoteException
    {
        if (!(clusteredSpace instanceof JSpaceClusteredProxy))
            return false;

        JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy) clusteredSpace;
        clusteredProxy.abstractProxyInit();

        final LoadBalancingPolicy.BroadcastCondition broadcastCond = clusteredProxy.getLoadBalanceBroadcastCondition(6);
        if (broadcastCond.equals(LoadBalancingPolicy.BroadcastCondition.BROADCAST_DISABLED))
            return false;

        if (broadcastCond.equals(LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES))
        {
            if (!clusteredProxy.getLoadBalancer().isFixedOwnershipLBPolicy(6))
                return false;

            // A null template, or an ExternalEntry with no field values, gives nothing to route
            // on, so it is always broadcast.
            if (tmpl == null)
                return true;

            if ((tmpl instanceof ExternalEntry))
            {
                ExternalEntry ex = (ExternalEntry) tmpl;
                if ((ex.m_FieldsValues == null) || (ex.m_FieldsValues.length == 0))
                    return true;
            }

            // The default NO_MEMBER comes back when no member is selected; the comparison is by
            // reference, so any other result means the template is routable and broadcast is
            // refused.
            Object m = clusteredProxy.getLoadBalancer().selectMemberForOperation(
                    6, 6, tmpl, null, null, null, NO_MEMBER);
            if (m != NO_MEMBER)
                return false;
        }

        // Only produces a warning; the result is still true.
        ReplicationPolicy repPolicy = clusteredProxy.getClusterPolicy().m_ReplicationPolicy;
        if ((repPolicy != null) && !repPolicy.m_ReplicateNotifyTemplates && logger.isLoggable(Level.WARNING))
            logger
                    .warning("WARNING:\n\tbroadcast-condition for notify is enabled, but replicate-notify-templates is set to false.\n\tConsider setting replicate-notify-templates to true to allow fallback upon unavailability of group members.\n");

        return true;
    }

    /**
     * Renews the lease indefinitely in slices of the original duration and reports failures to
     * this registrar's notify; the stored group index tells notify which group to re-register.
     */
    private void renewLease(Integer startPoint, Lease lease, long leaseDuration)
    {
        renewalManager.renewUntil(lease, Long.MAX_VALUE, leaseDuration, this);
        leaseToIndex.put(lease, startPoint);
    }

    /* stops renewing the target leases and cancels them */
    private void cancelLeases()
    {
        // Null until a Command template has been registered, so holders of non-renewed
        // registrations cancel nothing here.
        if (leaseToIndex == null)
            return;

        // Iterates over a copy of the keys so leases added to the map meanwhile do not disturb the
        // loop; cancel failures are ignored so every lease is attempted.
        for (Iterator iter = new ArrayList(leaseToIndex.keySet()).iterator(); iter.hasNext();)
        {
            try
            {
                renewalManager.cancel((Lease) iter.next());
            }
            catch (UnknownLeaseException ex)
            {
                // ignored
            }
            catch (RemoteException ex)
            {
                // ignored
            }
        }
        leaseToIndex.clear();
    }

    /**
     * LeaseListener callback from the renewal manager when a target lease could not be renewed.
     * The failed lease stops being renewed, then only its group is re-registered; a successful
     * retry maps the new lease to the same index through renewLease.
     */
    public void notify(LeaseRenewalEvent e)
    {
        Lease lease = e.getLease();

        if (logger.isLoggable(Level.FINE))
        {
            // The cast assumes target leases are LeaseProxy instances; it runs only when FINE
            // logging is on.
            LeaseProxy proxy = (LeaseProxy) lease;
            logger.fine(new StringBuffer()
                    .append("LeaseRenewalEvent: \n class name: ")
                    .append(proxy.getClassname())
                    .append("\n uid: ")
                    .append(proxy.getUID())
                    .append("\n expiration: ")
                    .append(proxy.getExpiration())
                    .append("\n left ")
                    .append((SystemTime.timeMillis() - proxy
                            .getExpiration()))
                    .append("\n event cause: ").append(e.getException()).append("\n")
                    .toString());
        }

        try
        {
            // Errors are ignored because the lease has already failed; the goal is only to stop
            // the manager renewing it.
            renewalManager.cancel(lease);
        }
        catch (UnknownLeaseException ex)
        {
            // ignored
        }
        catch (RemoteException ex)
        {
            // ignored
        }

        RemoteException lastEx = null;

        // The group index recorded by renewLease when this lease was obtained.
        Integer startPoint = (Integer) leaseToIndex.get(lease);

        // retry broadcast
        for (int i = 0; i < MAX_RETRIES; i++)
        {
            try
            {
                registerWithTargets(startPoint.intValue(), true);
                // Cleared so a success after earlier failures is not reported as a failure below.
                lastEx = null;
                break;
            }
            catch (RemoteException ex)
            {
                lastEx = ex;

                try
                {
                    Thread.sleep(RETRY_INTERVAL_MS);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }
        }

        if (lastEx != null)
        {
            // After MAX_RETRIES failures the group is abandoned: remainingTargets drops by one,
            // and once it reaches zero the holder refuses renewals and its cancel throws
            // UnknownLeaseException.
            NotifyLeaseHolder.release(leaseHolder);

            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, lastEx.toString(), lastEx);
        }
    }

    /* ----------------- Inner Classes ----------------- */
    private static final class NotifyLeaseHolder implements Lease
    {
        public Entry entry;
        public Transaction transaction;
        public RemoteEventListener listener;
        public long duration;
        public MarshalledObject marshalledObject;
        public int modifiers;

        /**
         * Groups still counted as registered; only release lowers it.
         */
        public int remainingTargets;
        /**
         * Kept only locally; renew moves it and no target is consulted.
         */
        public long expiration;
        /**
         * Set by register right after construction; cancel needs it to reach cancelLeases.
         */
        public BroadcastNotifyRegistrar registrar;

        public NotifyLeaseHolder(Entry entry, Transaction transaction,
                RemoteEventListener listener, long duration, MarshalledObject marshalledObject,
                int modifiers, int numTargets)
        {
            this.entry = entry;
            this.transaction = transaction;
            this.listener = listener;
            this.duration = duration;
            this.marshalledObject = marshalledObject;
            this.modifiers = modifiers;
            this.remainingTargets = numTargets;
            this.expiration = SystemTime.timeMillis() + duration;
        }

        private void decrementRemaining()
        {
            remainingTargets--;
        }

        /**
         * Renewal only moves the local expiration, so target leases are kept alive only for
         * Command templates through the renewal manager; it is denied once every group has been
         * released.
         */
        public void renew(long duration) throws LeaseDeniedException, UnknownLeaseException,
                RemoteException
        {
            if (remainingTargets == 0)
                throw new LeaseDeniedException();

            expiration = SystemTime.timeMillis() + duration;
        }

        public long getExpiration()
        {
            return expiration;
        }

        public void cancel() throws UnknownLeaseException, RemoteException
        {
            // Target leases are cancelled before the check, so they are dropped even when the call
            // then reports UnknownLeaseException.
            registrar.cancelLeases();

            if (remainingTargets == 0)
                throw new UnknownLeaseException();
        }

        /**
         * The serial format is fixed: it always reads 2 and cannot be changed.
         */
        public void setSerialFormat(int format)
        {
            throw new UnsupportedOperationException();
        }

        public int getSerialFormat()
        {
            return 2;
        }

        /**
         * No lease map is offered and canBatch always returns false, so this lease is never
         * batched with others.
         */
        public LeaseMap createLeaseMap(long duration)
        {
            return null;
        }

        public boolean canBatch(Lease lease)
        {
            if (!(lease instanceof NotifyLeaseHolder))
                return false;

            return false;
        }

        /**
         * Static entry point used by notify to record that one group could not be re-registered.
         */
        public static void release(NotifyLeaseHolder lh)
        {
            lh.decrementRemaining();
        }

    }
}
