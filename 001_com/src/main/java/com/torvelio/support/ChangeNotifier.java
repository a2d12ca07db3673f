/*
 * Forwards mapping changes to every remote space proxy in a logic space map. The remote calls run
 * on one daemon thread, so callers of enqueueChange never wait on them. Producers put Change
 * records into a blocking queue, and run takes them one at a time in arrival order, calling
 * changeMapping on each proxy. shutdown sets the stop flag and interrupts the thread so that a
 * blocked take returns.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace;
import com.torvelio.core.cluster.dynamic.mapping.LogicSpaceMap;

import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeNotifier extends Thread {
    private final LogicSpaceMap logicSpaceMap;
    private final LinkedBlockingQueue changeQueue = new LinkedBlockingQueue();

    private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.dynamic");
    /**
     * Checked only at the top of each loop pass, which is why shutdown also interrupts the thread
     * to free a take that is waiting.
     */
    private boolean stopped = false;

    public ChangeNotifier(LogicSpaceMap logicSpaceMap) {
        this.logicSpaceMap = logicSpaceMap;
        setDaemon(true);
        setName("Change-notifier");
    }

    public void run() {
        try {
            while (!stopped && !isInterrupted()) {
                final Change change = (Change) changeQueue.take();
                // The proxy collection is fetched anew for each change, so each change goes to the
                // proxies present when it is taken off the queue.
                for (JSpaceClusteredProxy.LBProxyHolder lbProxyHolder : (Collection<JSpaceClusteredProxy.LBProxyHolder>) (Collection) logicSpaceMap.getProxies().values()) {
                    try {
                        ((IDynamicRemoteJSpace) lbProxyHolder.m_rj)
                                .changeMapping(change._oldPhysicalName, change._newPhysicalName, change._logicalID, change._backupID);
                    }
                    catch (RemoteException ex) {
                        // A remote failure on one proxy is only logged; the loop goes on to the
                        // next proxy, and the change is not retried for the one that failed.
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, ex.toString(), ex);
                    }
                }
            }
        } catch (InterruptedException ex) {
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, getName() + " interrupted.", ex);
            // Restores the interrupt status that take cleared when it threw, so isInterrupted
            // stays true after run returns.
            interrupt();
        }
    }

    public void enqueueChange(String oldPhysicalName, String newPhysicalName, int logicalID, int backupID) {
        try {
            changeQueue.put(new Change(oldPhysicalName, newPhysicalName, logicalID, backupID));
        } catch (InterruptedException ex) {
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, getName() + " interrupted.", ex);
            // If put is interrupted, the change is still queued through a non-blocking offer, and
            // then the caller's interrupt flag is set again.
            changeQueue.offer(new Change(oldPhysicalName, newPhysicalName, logicalID, backupID));
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown() {
        stopped = true;
        interrupt();
    }

    private static class Change implements Serializable {
        private final String _oldPhysicalName;
        private final String _newPhysicalName;
        private final int _logicalID;
        private final int _backupID;

        public Change(String oldPhysicalName, String newPhysicalName, int logicalID, int backupID) {
            _oldPhysicalName = oldPhysicalName;
            _newPhysicalName = newPhysicalName;
            _logicalID = logicalID;
            _backupID = backupID;
        }
    }
}
