/*
 * Registers a notify template with one member of each load-balance target group and returns a
 * GSEventRegistration whose lease is a local NotifyLeaseHolder. The holder keeps the template,
 * transaction, duration and NotifyInfo that every registration reuses. For Command templates, each
 * member lease is renewed by a LeaseRenewalManager and mapped to its group index. When a renewal
 * fails, notify(LeaseRenewalEvent) re-registers with that lease's group, trying three times. If
 * all three attempts fail, the holder's live-target count drops, and renew is refused once it
 * reaches zero. A public notify call must come first, since it builds the holder the other methods
 * read.
 */
package com.torvelio.core.cluster;

import com.mileren.cluster.loadbalance.LoadBalanceBroadcastInfo;
import com.mileren.cluster.loadbalance.LoadBalancingPolicy;
import com.mileren.events.GSEventRegistration;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.Command;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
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
import net.jini.id.UuidFactory;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * <p>
 * This class handles broadcast notify registration and renewal.
 */
public class BroadcastNotify
        implements LeaseListener {
    /**
     * Sentinel meaning register with every group; real group indexes start at 0.
     */
    private static final int ALL_TARGET_GROUPS = -1;

    /**
     * Three attempts 5 seconds apart, so a failed re-registration holds the renewal-event thread
     * for about 15 seconds.
     */
    private static final int MAX_CONNECTION_RETRY = 3;
    private static final long DELAY_RETRY_TIME = 5000L;
    /**
     * Default value handed to the member selector; the result is compared against this same
     * reference.
     */
    private static final String NULL_INDICATOR = "@";

    /**
     * Created lazily, only for Command templates.
     */
    private LeaseRenewalManager _leaseRenewalManager;
    /**
     * Maps each renewed member lease to its target group index. A fresh map is made on each
     * Command registration, so earlier mappings are dropped.
     */
    private HashMap<Lease, Integer> _registrationTargets;
    private JSpaceClusteredProxy _clusteredProxy;
    private LoadBalanceBroadcastInfo _lbInfo;
    /**
     * Replaced by each notify call, so one instance tracks only the latest registration.
     */
    private NotifyLeaseHolder _notifyLeaseHolder;

    private static final Logger _logger = Logger.getLogger("com.mileren.client");


    public BroadcastNotify(IJSpace targetClusteredProxy) {
        // Fails with ClassCastException if the proxy is not clustered.
        _clusteredProxy = (JSpaceClusteredProxy) targetClusteredProxy;
        // 6 is the notify operation
        _lbInfo = _clusteredProxy.setLoadBalanceBroadcastCondition(LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES, 6);
    }

    public EventRegistration notify(Entry template, Transaction txn, RemoteEventListener listener, long lease, MarshalledObject handback, int eventType)
            throws TransactionException, RemoteException {

        // The live-target count starts at the number of load-balance targets.
        _notifyLeaseHolder = new NotifyLeaseHolder(template, txn, listener, lease, handback, eventType, _lbInfo.getNumOfTargets());

        return notifyInternal(template);
    }

    public GSEventRegistration notify(Entry template, Transaction txn, long lease, NotifyInfo info)
            throws TransactionException, RemoteException {

        _notifyLeaseHolder = new NotifyLeaseHolder(template, txn, lease, _lbInfo.getNumOfTargets(), info);

        return notifyInternal(template);
    }

    @SuppressWarnings("deprecation")
    private GSEventRegistration notifyInternal(Entry template)
            throws RemoteException {

        boolean needsLeaseRenewal = false;

        // Only Command templates get lease renewal; other registrations keep no member leases
        // here.
        if (template instanceof Command) {
            // command templates need their leases renewed by the leaseRenewalManager
            needsLeaseRenewal = true;
            _registrationTargets = new HashMap<Lease, Integer>();

            if (_leaseRenewalManager == null)
                _leaseRenewalManager = new LeaseRenewalManager();
        }

        // generate an ID for the template
        String templateUID = UuidFactory.generate().toString();
        // The UID is set before any registration so every group receives it; it is also returned
        // in the registration.
        _notifyLeaseHolder.info.setTemplateUID(templateUID);

        // The event ID returned is that of the last group registered successfully.
        long lastEventId = registerNotificationWithTargetGroups(ALL_TARGET_GROUPS, needsLeaseRenewal);

        // The caller's lease is the holder, not any member lease.
        return new GSEventRegistration(lastEventId, null, _notifyLeaseHolder, 0, templateUID);
    }

    /**
     * Registers the template with the first available member of the given target group, or of
     * every target group when ALL_TARGET_GROUPS is passed.
     */
    private long registerNotificationWithTargetGroups(int targetGroupNumber, boolean needsLeaseRenewal)
            throws RemoteException {
        // Allows ALL_TARGET_GROUPS (-1) and any in-range index.
        assert targetGroupNumber < _lbInfo.getNumOfTargets() : targetGroupNumber;

        long lastEventId = 0;
        int rExCauseFailures = 0;
        StringBuffer rExCause = null;
        ArrayList<ArrayList<String>> targetGroups = null;
        if (targetGroupNumber == ALL_TARGET_GROUPS) {
            targetGroups = _lbInfo.getTargetGroups();
            // The counter restarts at 0 so it matches each group's list index when leases are
            // mapped.
            targetGroupNumber = 0;
        } else {
            targetGroups = new ArrayList<ArrayList<String>>(1);
            targetGroups.add(_lbInfo.getTargetGroup(targetGroupNumber));
        }

        // Counts groups whose every member failed.
        int failedGroups = 0;
        for (ArrayList<String> targets : targetGroups) {
            rExCauseFailures = 0;
            rExCause = null;
            // Members are tried in list order; the first success ends the search for that group.
            for (String target : targets) {
                try {
                    IJSpace targetProxy = _clusteredProxy.getTargetSpaceProxyByMemberName(target);
                    EventRegistration event = targetProxy.notify(_notifyLeaseHolder.template, _notifyLeaseHolder.txn,
                            _notifyLeaseHolder.duration, _notifyLeaseHolder.info);
                    // Overwritten by each group, so the last successful group wins.
                    lastEventId = event.getID();
                    if (needsLeaseRenewal) {
                        registerLease(targetGroupNumber, event.getLease(), _notifyLeaseHolder.duration);
                    }
                    // we've just found a target who returned a successful event registration
                    break;

                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.log(Level.FINER, new StringBuffer().append(
                                "Failed to register a notification template with one of the partition members. [member: <")
                                .append(target).append("> cause: ").append(e).append("]").toString(), e);
                    }
                    // rExCause is reset per group, so the final message holds only the last
                    // group's failures.
                    if (rExCause == null) {
                        rExCause = new StringBuffer();
                    }
                    rExCause.append(new StringBuffer().append("\n").append(++rExCauseFailures).append(
                            ". member: ").append(target).append("\t- Not Available, cause: ").append(e).toString());
                }
            }
            // A group with no members also matches here (0 == 0) and counts as failed.
            if (rExCauseFailures == targets.size()) {
                ++failedGroups;
            }
            targetGroupNumber++;
        }

        // Throws only when every group failed; with no groups at all, 0 equals 0 and this throws
        // too.
        if (failedGroups == targetGroups.size())
            throw new RemoteException(new StringBuffer().append("Could not locate any of the available groups:\n\t").append(rExCause).append("\n").toString());

        // A partial failure is only logged: details at FINE, otherwise just the count at WARNING.
        if (failedGroups > 0) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Could not register a notification template with some of the partition members: {0}", rExCause);
            } else {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, "Could not register a notification template with #{0} of the partition members.\n\tLower the logger level to FINE/FINER for more informative details.", failedGroups);
                }
            }
        }
        return lastEventId;
    }

    /**
     * Broadcast notify is enabled unless the broadcast condition for notify is disabled. With the
     * if-null broadcast condition it additionally requires a fixed-ownership load balancing policy
     * and a template without a value for the routing field.
     */
    public static boolean isBroadcastNotifyEnabled(IJSpace targetProxy, Object template)
            throws RemoteException {

        // First and foremost, we want to make sure the IJSpace object passed
        // is in fact a JSpaceClusteredProxy.
        if (!(targetProxy instanceof JSpaceClusteredProxy))
            return false;

        JSpaceClusteredProxy clusterProxy = (JSpaceClusteredProxy) targetProxy;
        // we need to connect to the space in order to get the routing fields
        clusterProxy.abstractProxyInit();

        // if disabled - output false result immediately
        LoadBalancingPolicy.BroadcastCondition cond = clusterProxy.getLoadBalanceBroadcastCondition(6);
        // 6 is the notify operation, as in the constructor.
        if (cond.equals(LoadBalancingPolicy.BroadcastCondition.BROADCAST_DISABLED))
            return false;

        if (cond.equals(LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES)) {
            //At this point we have determined that broadcast-condition=if-null
            //therefore we should make sure that a "route" field was defined on the entry.
            if (!clusterProxy.getLoadBalancer().isFixedOwnershipLBPolicy(6))
                return false;

            // Also if the template is null we should indicate a broadcast should be made
            if (template == null)
                return true;

            // An ExternalEntry with no field values carries no routing value, so it is broadcast.
            if (template instanceof ExternalEntry) {
                ExternalEntry ext = (ExternalEntry) template;
                if (ext.m_FieldsValues == null || ext.m_FieldsValues.length == 0)
                    return true;
            }

            // Only if the template does not contain a value for the route field the null marker
            // is returned (See NULL_INDICATOR); any other value means no broadcast.
            Object result = clusterProxy.getLoadBalancer().selectMemberForOperation(6, 6, template, null, null, null, NULL_INDICATOR);
            if (result != NULL_INDICATOR)
                return false;
        }

        // Conditions other than disabled and if-null reach this point directly and return true.
        ReplicationPolicy rp = clusterProxy.getClusterPolicy().m_ReplicationPolicy;
        // Only warns; broadcast stays enabled.
        if (rp != null && rp.m_ReplicateNotifyTemplates == false) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.warning("WARNING:\n\tbroadcast-condition for notify is enabled, but replicate-notify-templates is set to false." +
                        "\n\tConsider setting replicate-notify-templates to true to allow fallback upon unavailability of group members.\n");
        }

        return true;
    }

    private void registerLease(Integer targetGroup, Lease lease, long renewDuration) {
        // Renews with no end time, asking for renewDuration each time and reporting failures to
        // this listener.
        _leaseRenewalManager.renewUntil(lease, Long.MAX_VALUE, renewDuration, this);
        _registrationTargets.put(lease, targetGroup);
    }

    @SuppressWarnings("deprecation")
    public void notify(LeaseRenewalEvent event) {

        // Called by the renewal manager when renewing a member lease fails.
        Lease lease = event.getLease();

        if (_logger.isLoggable(Level.FINE)) {
            // Assumes the member lease is a LeaseProxy; the cast runs only when FINE logging is
            // on.
            LeaseProxy lp = (LeaseProxy) lease;

            _logger.fine(new StringBuffer().append("LeaseRenewalEvent: \n class name: ").append(lp.getClassname())
                    .append("\n uid: ").append(lp.getUID())
                    .append("\n expiration: ").append(lp.getExpiration())
                    .append("\n left ").append(SystemTime.timeMillis() - lp.getExpiration())
                    .append("\n event cause: ").append(event.getException()).append("\n")
                    .toString());
        }

        try {
            // First we stop the LRM attached to a certain lease
            _leaseRenewalManager.cancel(lease);
        } catch (UnknownLeaseException e) {
            // do nothing
        } catch (RemoteException e) {
            // do nothing
        }
        RemoteException rEx = null;
        // The failed lease's entry stays in the map; the new lease is added under the same group
        // by registerLease.
        Integer targetGroupNumber = _registrationTargets.get(lease);
        int retry = 0;
        // Sleeps after every failure, including the third, before giving up.
        while (retry < MAX_CONNECTION_RETRY) {
            try {
                // re-register the template with the target group of the failed lease
                registerNotificationWithTargetGroups(targetGroupNumber, true);
                // if we got here, that means registration was successful
                rEx = null;
                break;
            } catch (RemoteException re) {
                rEx = re;
                try {
                    Thread.sleep(DELAY_RETRY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry++;
                continue;
            }
        }
        // After all retries fail, one live target is removed from the holder.
        if (rEx != null) {
            _notifyLeaseHolder.invalidate();
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, rEx.toString(), rEx);
            }
        }
    }

    /**
     * Lease handed to the caller. Its expiration is tracked locally and never sent to members.
     */
    private final class NotifyLeaseHolder
            implements Lease {
        Entry template;
        Transaction txn;
        long duration;
        /**
         * Groups still considered live; invalidate decrements it and renew refuses once it is
         * zero.
         */
        int numberOfTargets;
        long expiration;

        NotifyInfo info;

        public NotifyLeaseHolder(Entry template, Transaction txn, RemoteEventListener listener, long duration, MarshalledObject handback,
                                 int eventType, int numberOfTargets) {
            NotifyInfo info = new NotifyInfo(listener, handback, eventType);
            init(template, txn, duration, numberOfTargets, info);
        }

        /**
         * used when the NotifyInfo is already built by the caller
         */
        public NotifyLeaseHolder(Entry template, Transaction txn, long duration,
                                 int numberOfTargets, NotifyInfo info) {
            init(template, txn, duration, numberOfTargets, info);
        }

        private void init(Entry template, Transaction txn, long duration,
                          int numberOfTargets, NotifyInfo info) {
            this.template = template;
            this.txn = txn;
            this.duration = duration;
            this.numberOfTargets = numberOfTargets;
            // Expiration is the current time plus the requested duration.
            this.expiration = SystemTime.timeMillis() + duration;
            this.info = info;
        }

        private void invalidate() {
            numberOfTargets--;
        }

        /**
         * Only moves the local expiration; member leases are renewed by the renewal manager
         * instead.
         */
        public void renew(long duration) throws LeaseDeniedException, UnknownLeaseException, RemoteException {
            // the lease can't be renewed once no target group is left
            if (numberOfTargets == 0)
                throw new LeaseDeniedException();
            this.expiration = SystemTime.timeMillis() + duration;
        }

        /*
         * @see net.jini.core.lease.Lease#getExpiration()
         */
        public long getExpiration() {
            return expiration;
        }

        public void cancel() throws UnknownLeaseException, RemoteException {
            // Stops renewing and cancels the target leases. It throws once no target group is left.
            if (_registrationTargets != null) {
                // Iterates over a copy of the keys, then clears the map after all cancels.
                for (Lease lease : new ArrayList<Lease>(_registrationTargets.keySet())) {
                    try {
                        _leaseRenewalManager.cancel(lease);
                    } catch (UnknownLeaseException e) {
                        // do nothing
                    } catch (RemoteException e) {
                        // do nothing
                    }
                }
                _registrationTargets.clear();
            }
            // Member leases are cancelled first; the exception is raised only after that when no
            // target is left.
            if (numberOfTargets == 0)
                throw new UnknownLeaseException();
        }

        /*
         * @see net.jini.core.lease.Lease#setSerialFormat(int)
         */
        public void setSerialFormat(int format) {
            throw new UnsupportedOperationException();
        }

        /*
         * @see net.jini.core.lease.Lease#getSerialFormat()
         */
        public int getSerialFormat() {
            return 2;
        }

        /*
         * @see net.jini.core.lease.Lease#createLeaseMap(long)
         */
        public LeaseMap createLeaseMap(long arg0) {
            return null;
        }

        /*
         * @see net.jini.core.lease.Lease#canBatch(net.jini.core.lease.Lease)
         */
        public boolean canBatch(Lease lease) {
            // Any two holders count as batchable with each other.
            if (!(lease instanceof NotifyLeaseHolder))
                return false;
            return true;
        }

    }

}
