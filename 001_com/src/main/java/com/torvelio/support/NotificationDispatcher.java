/*
 * Consumes queued SpaceOperationResult objects, either delivering each result to its template's
 * remote listener or asking that listener whether its proxy is alive. A failed remote delivery is
 * retried: it sleeps a random 10 to 10000 ms, decrements retriesLeft and queues the result again
 * on engine.pendingAnswersQueue. For template operations 4 and 5 outside a transaction,
 * reinsertEntry writes a taken entry back to the space when it was not removed by the user or
 * could not be delivered. A listener found dead is dropped from engine.pendingAnswers.
 */
package com.torvelio.support;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationDispatcher implements IConsumerObject {
    public SpaceEngine engine;
    private final static Logger logger = Logger.getLogger("com.mileren.core.engine");


    /**
     * Entry point from the consumer queue; every queued object must be a SpaceOperationResult, or
     * the cast fails.
     */
    public void dispatch(Object event) {
        dispatchNotification((SpaceOperationResult) event);
    }

    public NotificationDispatcher(SpaceEngine engine) {
        this.engine = engine;
    }

    public void dispatchNotification(SpaceOperationResult spaceOperationResult)
    {
        // Results marked aliveCheckOnly only check whether the proxy is still alive. All others deliver the
        // result to the listener.
        if (!spaceOperationResult.aliveCheckOnly)
            notifyProxy(spaceOperationResult);
        else
            checkProxyAlive(spaceOperationResult);
    }

    public void cleanUp() {
    }

    /**
     * Delivers the operation result to the template's proxy listener, retrying on remote failures.
     */
    private void notifyProxy(SpaceOperationResult spaceOperationResult) {
        TemplateHolder template = (TemplateHolder) spaceOperationResult.entryHolder;

        try {
            // answerArrived returns two flags: index 0 tells whether the user removed the result,
            // and index 1 tells whether the listener is still alive.
            boolean[] answers = template.m_ProxyListener.answerArrived(spaceOperationResult.packet,
                    template.m_ProxyAnswerId,
                    spaceOperationResult.error);

            boolean alive = answers[1];

            if (!alive) {
                // the listener is dead: remove it from the index
                engine.pendingAnswers.remove(template.m_UID);
            }

            // Reinsertion after a delivery needs all of these: not removed by the user, no error,
            // the engine option turned on, an executed operation, no transaction, and template
            // operation 4 or 5.
            boolean removedByUser = answers[0];

            // "packet!=null" is used as a test that the operation was really executed
            if (!removedByUser && spaceOperationResult.error == null &&
                    engine.reinsertFailedEntries && spaceOperationResult.packet != null &&
                    template.m_XidOriginated == null && (template.m_TemplateOperation == 4
                    || template.m_TemplateOperation == 5))
                reinsertEntry(spaceOperationResult.resultPacket, spaceOperationResult.timestamp);
        } catch (RemoteException e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed notifying proxy:  (template UID=" +
                        template.m_UID + " ; proxyListener=" + template.m_ProxyListener
                        + " ; proxyAnswerId=" + template.m_ProxyAnswerId, e);

            // retriesLeft works as a retry budget. For example, a starting value of 3 retries after
            // the first and second failures and gives up on the third.
            spaceOperationResult.retriesLeft--;

            if (spaceOperationResult.retriesLeft > 0) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Retrying: TTL=" + spaceOperationResult.retriesLeft);

                try {
                    // Math.random is in [0,1), so the pause runs from 10 ms to just under 10000 ms
                    // and blocks this consumer thread for that long.
                    Thread.sleep((long) (Math.random() * 9990 + 10));
                } catch (InterruptedException ex) {
                    // An interrupted sleep is only logged, and the retry still goes ahead.
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.SEVERE, "Interrupted while sleeping: " + ex, ex);
                }
                // The same result object is queued again with its reduced retriesLeft, so the next
                // attempt comes back through dispatch.
                engine.pendingAnswersQueue.dispatchTask(spaceOperationResult);
            } else {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Giving up on client callback: TTL=0");

                // Once the retries run out, the same reinsertion rule applies without the
                // user-removed and error checks, since no answer arrived.
                if (engine.reinsertFailedEntries && spaceOperationResult.packet != null &&
                        template.m_XidOriginated == null && (template.m_TemplateOperation == 4
                        || template.m_TemplateOperation == 5))
                    this.reinsertEntry(spaceOperationResult.resultPacket, spaceOperationResult.timestamp);
            }
        }
    }

    /**
     * Writes a taken entry back with the lease it had left. timestamp is an absolute expiry time
     * in ms, and Long.MAX_VALUE means it never expires. For example, timestamp 5000 at time 3000
     * writes with leaseTime 2000, while at time 5000 or later nothing is written.
     */
    public void reinsertEntry(EntryPacket resultPacket, long timestamp) {
        if (timestamp != Long.MAX_VALUE && SystemTime.timeMillis() >= timestamp)
            return;//lease expired

        long leaseTime =
                timestamp == Long.MAX_VALUE ? Long.MAX_VALUE : (timestamp - SystemTime.timeMillis());

        if (logger.isLoggable(Level.FINE))
            logger.fine("after take failed to return entry-reinserting it");

        try {
            // Failures are logged at SEVERE and not rethrown to the caller.
            this.engine.write(resultPacket, null, leaseTime, false, null, null, null, true, 0L, false);
        } catch (Exception e) {
            // Potentially dangerous: if this exception is thrown the result might be lost.
            logger.log(Level.SEVERE, "Failed to reinsert entry after take: " + e, e);
        }
    }

    /**
     * Runs a liveness probe for a thread waiting on the result. On every path, isDone is set and
     * notify is called under the result's monitor, and proxyAlive is set to true only when the
     * listener answers yes. A RemoteException is retried after a random sleep while retriesLeft
     * stays above 0. Any other exception, a used-up budget or an interrupted sleep removes the
     * template from pendingAnswers instead.
     */
    private void checkProxyAlive(SpaceOperationResult spaceOperationResult) {
        TemplateHolder template = (TemplateHolder) spaceOperationResult.entryHolder;
        // Setting retriesLeft to 1 means the first failure uses it up, so FIFO templates get a
        // single attempt.
        if (template.m_FifoTemplate)
            spaceOperationResult.retriesLeft = 1;

        while (true) {
            try {
                boolean alive = template.m_ProxyListener.isProxyAlive(template.m_ProxyAnswerId);

                // A false answer leaves proxyAlive as it was and still completes normally, without
                // removing the listener.
                if (alive) {
                    spaceOperationResult.proxyAlive = true;
                }
                synchronized (spaceOperationResult) {
                    spaceOperationResult.isDone = true;
                    // notify wakes only one thread waiting on this result.
                    spaceOperationResult.notify();
                }
                break;
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "ProxyListener.isProxyAlive: " + e, e);
                spaceOperationResult.retriesLeft--;

                if (spaceOperationResult.retriesLeft > 0 && e instanceof RemoteException) {
                    try {
                        Thread.sleep((long) (Math.random() * 9990 + 10));
                        continue;
                    } catch (InterruptedException ex) {
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, "Interrupted while sleeping: " + ex, ex);
                    }
                }
            }

            // After a failed check, the listener is removed and the result is completed with
            // proxyAlive left unchanged.
            engine.pendingAnswers.remove(template.m_UID);

            // Reached only after a failed probe, so the waiter is released with proxyAlive
            // unchanged.
            synchronized (spaceOperationResult) {
                spaceOperationResult.isDone = true;
                spaceOperationResult.notify();
            }
            break;
        }
    }
}
