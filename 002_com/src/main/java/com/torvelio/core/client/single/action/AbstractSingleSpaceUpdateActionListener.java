/*
 * Sends a single-entry update to the remote space and turns the space's reply into the caller's
 * result. update dispatches on the parameter type. Externalizable objects go straight to the
 * remote update. Entries go to internalUpdate, which prepares the transaction and entry packet,
 * checks write permission and the modifier combination, and then calls the remote update, retrying
 * on ConnectException. With a zero timeout the result comes only from the immediate reply. With a
 * positive timeout an Answer is registered under its id so a later reply can fill it, the caller
 * may wait on it, and the id is removed from the answer table in the finally block. If an
 * update-or-write meets EntryNotInSpaceException with a positive timeout, the whole operation
 * reruns with the time that is left.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.OperationTimeoutException;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * A base class for single space update & partial update actions.
 */
public abstract class AbstractSingleSpaceUpdateActionListener<P extends ProxyAction> extends WriteExternalizableActionListener
        implements ProxyActionListener<P> {


    /**
     * Chooses the path by paramType: EXTERNALIZABLE objects are sent as they are with the 'W'
     * permission context, and the returned old value is handed to copyVersion along with the
     * caller's object. Every other type is cast to Entry, so a non-Entry argument here fails with
     * ClassCastException.
     */
    protected Object update(JSpaceProxy proxy, ParamProxyAction.ParamType paramType,
                            Object updatedObject, Transaction txn, long lease, long timeout, int modifiers, boolean returnLease)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException {
        if (paramType == ParamProxyAction.ParamType.EXTERNALIZABLE) {        //Externalizable
            SpaceContext sc = proxy.checkPermission('W');
            Object oldValue = proxy.getRemoteJSpace().update(updatedObject, txn, lease, timeout, modifiers, sc);
            proxy._proxyUtil.copyVersion(oldValue, updatedObject);
            return oldValue;

        } else {    //Entry
            return internalUpdate(proxy,(Entry)updatedObject,txn,lease,timeout,modifiers,returnLease);
        }
    }

    /**
     * Builds an entry packet from the entry and sends it, trying at most two rounds of up to
     * getRetries() attempts each: one as built, and one after fillEntryPacket if the space reports
     * an unknown type. The timeout picks the non-blocking or blocking path.
     */
    protected Object internalUpdate(JSpaceProxy proxy, Entry updatedEntry, Transaction txn,
                          long lease, long timeout,int modifiers,boolean returnLease)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException {

        // beforeSpaceAction may hand back a different transaction, and that returned value is used
        // in every remote call below.
        txn = proxy.beforeSpaceAction( txn );

        long localXtnLeaseTime = 0;
        // Only transactions managed by a LocalTransactionManager get a lease time from the
        // validity check; all others pass 0. A non-null transaction that is not a
        // ServerTransaction fails at this cast.
        if( txn != null && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager )
            localXtnLeaseTime = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);

        EntryPacket updatePacket = null;
        boolean returnOnlyUid = false;
        boolean isExternalEntry = false;
        // An ExternalEntry contributes its own return-only-UIDs flag and marks the result as
        // external; a plain Entry leaves both false, which changes how getUpdateResult builds the
        // returned object.
        if(updatedEntry instanceof ExternalEntry){
            ExternalEntry ee = (ExternalEntry)updatedEntry;
            updatePacket = proxy.getEntryPacketFromExternalEntry(proxy.getRemoteJSpace(), ee, true);
            returnOnlyUid = ee.m_ReturnOnlyUids;
            isExternalEntry = true;
        }
        else
            updatePacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(), updatedEntry, true);

        // The OR means the modifiers can only turn FIFO ordering on, never clear a FIFO flag the
        // packet already carries.
        updatePacket.m_FifoOrder |= Modifiers.isFifo(modifiers);


        AnswerPacket answerPacket = null;

        SpaceContext sc = proxy.checkPermission('W');

        // Partial update and update-or-write together are rejected with a RuntimeException before
        // any remote call is made.
        boolean updateOrWriteModifier = UpdateModifiers.isUpdateOrWrite(modifiers);

        // validate correctness of modifiers, the following combination is invalid
        if( UpdateModifiers.isPartialUpdate(modifiers) && updateOrWriteModifier )
            throw new RuntimeException( "update modifiers conflict: UPDATE_OR_WRITE cannot be set with PARTIAL_UPDATE" );

        // update in non-blocking mode
        if (timeout == 0) {
            // No listener and answer id 0 are passed because the non-blocking path reads only the
            // immediate reply.
            try {
                // With getRetries() equal to 3, attempts 0 and 1 sleep after a ConnectException
                // and attempt 2 rethrows it; with 0 retries the loop never runs and answerPacket
                // stays null.
                for (int i = 0; i < proxy.getRetries(); i++) {
                    try {
                        answerPacket = proxy.getRemoteJSpace().update(updatePacket, txn, lease, timeout, null, 0, sc, returnOnlyUid,localXtnLeaseTime,modifiers);
                        break;
                    } catch (ConnectException ex) {
                        if ( i == proxy.getRetries()-1)
                            throw ex;
                        proxy.sleepBeforeRetry();
                    }
                }
            } catch (UnknownTypeException ex1) {
                // The space did not know the entry's type, so the packet is filled in and sent
                // again once more; a second UnknownTypeException becomes an
                // InternalSpaceException.
                proxy.fillEntryPacket(updatePacket);

                try {
                    for (int i = 0; i < proxy.getRetries(); i++) {
                        try {
                            answerPacket = proxy.getRemoteJSpace().update(updatePacket, txn, lease, timeout, null, 0, sc, returnOnlyUid,localXtnLeaseTime,modifiers);
                            break;
                        } catch (ConnectException e) {
                            if (i == proxy.getRetries()-1)
                                throw e;
                            proxy.sleepBeforeRetry();
                        }
                    }
                } catch (UnknownTypeException ex2) {
                    throw new InternalSpaceException(ex2.toString(), ex2);
                }
            }

            if( updateOrWriteModifier ){

                // For update-or-write, a reply that carries neither an old entry nor a lease is
                // reported as a timeout.
                if( answerPacket != null && answerPacket.m_EntryPacket == null && answerPacket.m_leaseProxy == null )
                    throw new OperationTimeoutException();

                // A lease in the reply means update-or-write wrote a new entry; when the caller
                // asked for the lease, it is initialised against the remote space and the write
                // result is returned in place of an update result.
                if (returnLease && answerPacket != null &&
                        answerPacket.m_leaseProxy != null) {
                    LeaseInitializer.initLease(answerPacket.m_leaseProxy, proxy.getRemoteJSpace());
                    return proxy._proxyUtil.getWriteResult(updatedEntry, 
                    		updatePacket, answerPacket.m_leaseProxy, proxy.getRemoteJSpace(), proxy.isEmbedded(), proxy.isOptimisticLockingEnabled());
                }

            }
            // A null reply gives a null old packet, which getUpdateResult receives as the failure
            // case.
            EntryPacket oldPacket = (answerPacket == null) ? null : answerPacket.m_EntryPacket;
            // returns null in case of failure
            return proxy._proxyUtil.getUpdateResult(oldPacket, updatePacket,
                    updatedEntry, isExternalEntry, updateOrWriteModifier, lease, proxy.isOptimisticLockingEnabled());
        }

        // update in blocking mode
        long time1 = SystemTime.timeMillis();
        // The Answer's id goes to the remote call so that a later reply can reach this Answer
        // through the listener.
        Answer answer = proxy.createAnswer();
        try {

            try {
                for (int i = 0; i < proxy.getRetries(); i++) {
                    try {
                        answerPacket = proxy.getRemoteJSpace().update(updatePacket, txn, lease, timeout, proxy.createListener(), answer.m_AnswerId, sc, returnOnlyUid,localXtnLeaseTime,modifiers);
                        break;
                    } catch (ConnectException ex) {
                        if ( i == proxy.getRetries()-1)
                            throw ex;
                        try {
                            // The sleep is skipped and the error rethrown if it would pass the
                            // timeout: with a timeout of 1000 ms, 900 ms gone and a 200 ms delay,
                            // 1100 > 1000, so it rethrows.
                            long sleepTime = JSpaceProxy.getRandomRetryDelay();
                            // don't retry if this will go over timeout
                            if( (SystemTime.timeMillis() - time1 + sleepTime) > timeout )
                                throw ex;
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ie) {
                            // The interrupt flag is set again before the InterruptedException is
                            // rethrown, so callers up the stack still see the interrupt.
                            Thread.currentThread().interrupt();
                            throw ie;
                        }
                    }
                }
            } catch (UnknownTypeException ex1) {
                proxy.fillEntryPacket(updatePacket);

                try {
                    for (int i = 0; i < proxy.getRetries(); i++) {
                        try {
                            answerPacket = proxy.getRemoteJSpace().update(updatePacket, txn, lease, timeout, proxy.createListener(), answer.m_AnswerId,sc, returnOnlyUid,localXtnLeaseTime,modifiers);
                            break;
                        } catch (ConnectException e) {
                            if (i == proxy.getRetries()-1)
                                throw e;
                            try {
                                long sleepTime = JSpaceProxy.getRandomRetryDelay();
                                // don't retry if this will go over timeout
                                if( (SystemTime.timeMillis() - time1 + sleepTime) > timeout )
                                    throw e;
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                throw ie;
                            }
                        }
                    }
                } catch (UnknownTypeException ex) {
                    throw new InternalSpaceException(ex.toString(), ex);
                }
            }

            // if got immediate answer...
            if (answerPacket == null || answerPacket.m_EntryPacket != null ){
                // A null reply or one that already holds the old entry needs no waiting, so the
                // Answer is removed and the result is built from the immediate reply.
                proxy.getAnswerTable().remove(answer.m_AnswerId);
                EntryPacket oldPacket = (answerPacket == null) ? null : answerPacket.m_EntryPacket;
                return  proxy._proxyUtil.getUpdateResult(oldPacket, updatePacket,
                        updatedEntry, isExternalEntry, updateOrWriteModifier, lease, proxy.isOptimisticLockingEnabled());
            }
            else if (updateOrWriteModifier && returnLease && answerPacket != null && answerPacket.m_leaseProxy != null){
                // The reply carries a lease from an update-or-write that wrote a new entry, so the
                // write result is returned, as on the non-blocking path.
                LeaseInitializer.initLease(answerPacket.m_leaseProxy, proxy.getRemoteJSpace());
                return proxy._proxyUtil.getWriteResult(updatedEntry, updatePacket,
                        answerPacket.m_leaseProxy, proxy.getRemoteJSpace(), proxy.isEmbedded(), proxy.isOptimisticLockingEnabled());
            }

            boolean ifExists = true;

            // in case of UPDATE_OR_WRITE which failed to find entry to update
            if (ifExists && !answerPacket.m_ConflictingXtn) {
                // With no conflicting transaction reported, there is nothing to wait for. For
                // update-or-write, an entry the listener has already put in the Answer is used
                // when the reply itself has none.
                proxy.getAnswerTable().remove(answer.m_AnswerId);
                EntryPacket return_entry = answerPacket.m_EntryPacket;
                // DUMMY_PACKET marks an Answer that no reply has filled yet.
                if (updateOrWriteModifier && return_entry == null && answer.m_EntryPacket != null && answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET)
                    return_entry = answer.m_EntryPacket;
                return proxy._proxyUtil.getUpdateResult(return_entry, updatePacket,
                        updatedEntry, isExternalEntry, updateOrWriteModifier, lease, proxy.isOptimisticLockingEnabled());
            }

            // Holding the Answer's monitor is required for wait and keeps the empty check and the
            // wait together.
            synchronized (answer) {
                // if no answer yet, wait till timeout expires
                if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && answer.m_Exception == null) {
                    // calc different in wait time ?
                    long delta = proxy.isEmbedded() ? 1 : 50;
                    // With a 1000 ms timeout, 40 ms already gone and a remote delta of 50, the
                    // wait is 1000 + 40/2 + 50 = 1070 ms; an embedded space uses a delta of 1.
                    long time2 = SystemTime.timeMillis();
                    // update timeout value -careful here, there may be lease timeout overflow
                    long timeToWait = (timeout + (time2 - time1) / 2) + delta;
                    // A huge timeout can wrap the sum negative; that, or exactly Long.MAX_VALUE,
                    // becomes Long.MAX_VALUE.
                    if (timeToWait < 0 || timeToWait == Long.MAX_VALUE) //overflow
                        timeToWait = Long.MAX_VALUE;
                    // wait is not looped, so a notify, an early wake or the timeout all lead to
                    // the checks below, which handle an Answer that is still empty.
                    answer.wait(timeToWait);
                }

                // exception was returned from space ?
                if (answer.m_Exception != null) {
                    proxy.getAnswerTable().remove(answer.m_AnswerId);
                    proxy.getExceptionType(answer.m_Exception);
                }

                proxy.getAnswerTable().remove(answer.m_AnswerId);

                // got the no answer in case of UPDATE_OR_WRITE
                if (answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET) {
                    // A filled Answer is turned into the result with the update-or-write flag
                    // false and lease -1.
                    return proxy._proxyUtil.getUpdateResult(answer.m_EntryPacket, updatePacket,
                            updatedEntry, isExternalEntry, false ,-1 , proxy.isOptimisticLockingEnabled());
                }

                // Still empty after the wait: update-or-write reports a timeout, while a plain
                // update falls through to return null.
                if (updateOrWriteModifier)
                    throw new OperationTimeoutException();

            }//synchronized

            // UPDATE - need to throw here EntryNotInSpaceException
            return null;
        } catch (EntryNotInSpaceException enise) {
            // time is still valid && need to re-execute this operation
            if (timeout != 0 && updateOrWriteModifier) {
                // Only update-or-write reruns, with the time left: a 1000 ms timeout started 300
                // ms ago leaves 700. A negative value is clamped to 0, which sends the rerun down
                // the non-blocking path.
                timeout += time1 - SystemTime.timeMillis();
                if (timeout < 0)
                    timeout = 0;
                return internalUpdate(proxy,updatedEntry, txn, lease, timeout, modifiers,returnLease);
            } else
                throw enise;
        } finally {
            // Removes the Answer's id on every exit, including thrown exceptions and the recursive
            // rerun.
            proxy.getAnswerTable().remove(answer.m_AnswerId);
        }
    }



}
