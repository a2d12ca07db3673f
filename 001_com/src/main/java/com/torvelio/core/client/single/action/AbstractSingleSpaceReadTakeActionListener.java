package com.torvelio.core.client.single.action;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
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
 * Shared read/take logic for a single space proxy, including waiting for a late reply and checking
 * for a pending take.
 */
public abstract class AbstractSingleSpaceReadTakeActionListener implements ProxyActionListener {

    /**
     * This method searches for entry. If not found it waits for expiration time while scanning
     * newly inserted entries.
     *
     * @param entry    Search template.
     * @param txn      Transaction.
     * @param timeout  Expiration time to wait for new Entries.
     * @param if_exist If set to true, an entry will be taken from the space only if its immediately available, otherwise it will not.
     * @param take     If set to true, an entry will be taken from the space, otherwise a copy of it will be taken.
     * @return Entry object if Entry exists, NULL otherwise.
     */
    public Entry read(JSpaceProxy spaceProxy, Entry entry, Transaction txn, long timeout, boolean if_exist, boolean take, int operationModifiers)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        // From here on, the transaction returned by beforeSpaceAction is used, not the caller's.
        Transaction xtn = spaceProxy.beforeSpaceAction(txn);
        Entry resultEntry = null;
        long localViewXtnEndLease = 0;

        // Only local transactions carry a lease end to the server; otherwise 0 is sent.
        if (xtn != null && ((ServerTransaction) xtn).mgr instanceof LocalTransactionManager) {
            localViewXtnEndLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) xtn);
        }

        EntryPacket en = null;
        boolean returnOnlyUid = false;
        boolean fromExternalEntry = false;
        short[] externalEntryExtendedMatchCodes = null;

        if (entry instanceof ExternalEntry) {
            ExternalEntry ex_entry = (ExternalEntry) entry;

            en = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), ex_entry, true);
            returnOnlyUid = ex_entry.m_ReturnOnlyUids;
            fromExternalEntry = true;
            externalEntryExtendedMatchCodes = ex_entry.m_ExtendedMatchCodes;
            // Match codes are reordered by field only when a class name, codes and field names are
            // all given.
            if (ex_entry.m_ClassName != null && externalEntryExtendedMatchCodes != null && ex_entry.m_FieldsNames != null && ex_entry.m_FieldsNames.length > 0) {
                externalEntryExtendedMatchCodes = spaceProxy._proxyUtil.getOrderedExtMatchCodes(externalEntryExtendedMatchCodes, ex_entry);
            }
        } else {
            en = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(), entry, true);
        }

        // A take needs write permission; a read needs read permission.
        SpaceContext sc;
        if (take)
            sc = spaceProxy.checkPermission('W');
        else
            sc = spaceProxy.checkPermission('R');

        // With no timeout, the call is a single synchronous request with no listener or answer id,
        // and its result is returned directly.
        if (timeout == 0) {
            AnswerPacket answer = null;
            try {
                // ConnectException is retried up to getRetries() times, sleeping between attempts,
                // and the last one is rethrown. If getRetries() is 0, no call is made and null is
                // returned.
                for (int i = 0; i < spaceProxy.getRetries(); i++) {
                    try {
                        answer = spaceProxy.getRemoteJSpace().read(en, xtn, timeout,
                                if_exist, take, null /* xtnEntry */, 0 /* baseAnswerId */,
                                sc, returnOnlyUid /* returnOnlyUid */,
                                externalEntryExtendedMatchCodes, localViewXtnEndLease, operationModifiers);
                        break;
                    } catch (ConnectException ce) {
                        // If too many retries, throw exception

                        if (i == (spaceProxy.getRetries() - 1))
                            throw ce;
                        else {
                            spaceProxy.sleepBeforeRetry();
                        }
                    }
                }
            } catch (UnknownTypeException ute) {
                // fill the entry packet with its type information and try again
                spaceProxy.fillEntryPacket(en);
                // The packet now carries its type information and is sent again. A second
                // UnknownTypeException is wrapped as InternalSpaceException.
                try {
                    for (int i = 0; i < spaceProxy.getRetries(); i++) {
                        try {
                            answer = spaceProxy.getRemoteJSpace().read(en, xtn, timeout,
                                    if_exist, take, null /* xtnEntry */, 0 /* baseAnswerId */,
                                    sc, returnOnlyUid /* returnOnlyUid */,
                                    externalEntryExtendedMatchCodes, localViewXtnEndLease, operationModifiers);
                            break;
                        } catch (ConnectException ce) {
                            if (i == (spaceProxy.getRetries() - 1))
                                throw ce;
                            else {
                                spaceProxy.sleepBeforeRetry();
                            }
                        }
                    }
                } catch (UnknownTypeException retryEx) {
                    throw new InternalSpaceException(retryEx.toString(), retryEx);
                }
            }

            if (answer == null)
                resultEntry = null;
            else
                resultEntry = spaceProxy._proxyUtil.getEntry(answer.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());

            return resultEntry;

        }


        // Elapsed time from here limits the retry delays and stretches the wait below.
        long startTime = SystemTime.timeMillis();
        // The answer id goes with the listener so a late reply from the space can be delivered to
        // ah.
        Answer ah = spaceProxy.createAnswer();
        AnswerPacket answer = null;
        try {
            for (int i = 0; i < spaceProxy.getRetries(); i++) {
                try {
                    answer = spaceProxy.getRemoteJSpace().read(en, xtn, timeout,
                            if_exist, take, spaceProxy.createListener(), ah.m_AnswerId,
                            sc, returnOnlyUid /* returnOnlyUid */,
                            externalEntryExtendedMatchCodes, localViewXtnEndLease, operationModifiers);
                    break;
                } catch (ConnectException ce) {
                    // If too many retries or timeout expired, throw exception

                    if (i == (spaceProxy.getRetries() - 1))
                        throw ce;
                    else {
                        try {
                            long randomWait = JSpaceProxy.getRandomRetryDelay();
                            // A retry happens only if elapsed time plus the next delay stays
                            // within the timeout. For example, with timeout 1000, 900 ms elapsed
                            // and a delay of 200, the ConnectException is rethrown.
                            if ((SystemTime.timeMillis() - startTime) + randomWait > timeout)
                                throw ce;
                            else
                                Thread.sleep(randomWait);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag before propagating.
                            Thread.currentThread().interrupt();
                            throw ie;
                        }
                    }
                }
            }
        } catch (UnknownTypeException ute) {
            // fill the entry packet with its type information and try again
            spaceProxy.fillEntryPacket(en);
            try {
                for (int i = 0; i < spaceProxy.getRetries(); i++) {
                    try {
                        answer = spaceProxy.getRemoteJSpace().read(en, xtn, timeout,
                                if_exist, take, spaceProxy.createListener(), ah.m_AnswerId,
                                sc, returnOnlyUid /* returnOnlyUid */,
                                externalEntryExtendedMatchCodes, localViewXtnEndLease, operationModifiers);
                        break;
                    } catch (ConnectException ce) {
                        if (i == (spaceProxy.getRetries() - 1))
                            throw ce;
                        else {
                            try {
                                long randomWait = JSpaceProxy.getRandomRetryDelay();
                                if ((SystemTime.timeMillis() - startTime) + randomWait > timeout)
                                    throw ce;
                                else
                                    Thread.sleep(randomWait);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                throw ie;
                            }
                        }
                    }
                }
            } catch (UnknownTypeException retryEx) {
                throw new InternalSpaceException(retryEx.toString(), retryEx);
            }
        }

        // Null here only when no attempt ran, i.e. getRetries() is 0.
        if (answer == null)
            return null;

        // An immediate match is returned, and its answer-table slot is released so it is not left
        // behind.
        if (answer.m_EntryPacket != null) {
            spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
            resultEntry = spaceProxy._proxyUtil.getEntry(answer.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
            return resultEntry;
        }

        // With if_exist and no conflicting transaction, nothing will arrive later, so the null
        // packet is returned at once.
        if (if_exist && !answer.m_ConflictingXtn) {
            spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
            return spaceProxy._proxyUtil.getEntry(answer.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
        }

        /**
         * At this point there are 2 options - 1. Either we will get the
         * answer - a message or an error and that message will wake up the
         * thread executing on ah.wait() 2. We will not get the answer
         * due to some communication failure, and we have to wake up
         * automatically after time passes which is specified as the timeout
         * parameter. A negative or infinite wait time is replaced by
         * Long.MAX_VALUE.
         */

        synchronized (ah) {
            // m_DummyPacket marks "no reply yet". The wait is the timeout plus half the time
            // already elapsed plus a margin (50 ms, or 1 ms when embedded). For example, 1000 +
            // 200/2 + 50 = 1150 ms. An overflowed, negative sum becomes Long.MAX_VALUE.
            if (ah.m_EntryPacket == JSpaceProxy.m_DummyPacket && ah.m_Exception == null) {
                long invalParameter = 50;
                if (spaceProxy.isEmbedded())
                    invalParameter = 1;
                long waittime = (long) (timeout + ((SystemTime.timeMillis() - startTime) / 2) + invalParameter);
                if (waittime < 0 || waittime == Long.MAX_VALUE)
                    waittime = Long.MAX_VALUE;
                ah.wait(waittime);
            }

            if (ah.m_Exception != null) {
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                // The answer is unregistered before the stored exception is passed to
                // getExceptionType.
                spaceProxy.getExceptionType(ah.m_Exception);
            }

            /**
             * If take != true, it means we can remove the answer from the
             * answer table at this point If take == true, this assert that we
             * are in the case where exceptions are possible - it can be an
             * exception that we timeout but entry is actually conflicting with
             * other take request, or it is simply a slow space in this case we
             * can't know is we actually taken the entry or not. if we should
             * simply retry the take operation to make sure we will take the
             * entry - this approach will give to the application the perception
             * that the entry was fisically deleted from the space, while in
             * reality, entry could be just temporary locked.. the reason we do
             * not give application this exception, is in knowing the time needs
             * - we dont know how much time the space needs to return the
             * conflicting answer - maybe space has returned conflicting answer
             * and it pends on inflight queue
             */

            if (ah.m_EntryPacket != JSpaceProxy.m_DummyPacket || !take) {
                // Reads always end here, and so do takes that received a reply. Only a take that
                // timed out without a reply goes on to ask the space whether it is still pending.
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                if (ah.m_EntryPacket != JSpaceProxy.m_DummyPacket)
                    resultEntry = spaceProxy._proxyUtil.getEntry(ah.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
                else
                    resultEntry = null;
                return resultEntry;
            }/* end if */

            /**
             * This is the case where we had timed out waiting for answer - take
             * is true and entry was not conflicting. p Lets call
             * checkIfPendingAnswer.
             */
            ah.m_CheckIfPendingAnswer = true;
        }/* end synchronized */

        // m_CheckIfPendingAnswer was set under the lock. The remote check runs outside it, so ah
        // is not held locked during the call.
        boolean checkResult = spaceProxy.getRemoteJSpace().checkIfPendingAnswer(answer.m_TemplateUID, answer.m_RunUID);

        synchronized (ah) {

            ah.m_CheckIfPendingAnswer = false;

            if (ah.m_Exception != null) {
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                spaceProxy.getExceptionType(ah.m_Exception);
            }

            // If the space reports nothing pending, no reply will come and null is returned. If it
            // is pending, there is one more 500 ms wait.
            if (ah.m_EntryPacket != JSpaceProxy.m_DummyPacket || !checkResult) {
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                if (ah.m_EntryPacket != JSpaceProxy.m_DummyPacket)
                    resultEntry = spaceProxy._proxyUtil.getEntry(ah.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
                else
                    resultEntry = null;
                return resultEntry;
            }

            ah.wait(500);/* lets wait 0.5 sec more and then return answer */

            if (ah.m_Exception != null) {
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                spaceProxy.getExceptionType(ah.m_Exception);
            }
            if (ah.m_EntryPacket != JSpaceProxy.m_DummyPacket) {
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                resultEntry = spaceProxy._proxyUtil.getEntry(ah.m_EntryPacket, fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
                return resultEntry;
            } else {
                // got here but m_EntryPacket == m_DummyPacket - null for
                // clients outside txn, error for clients in txn
                spaceProxy.getAnswerTable().remove(ah.m_AnswerId);
                // Still no entry after the extra wait. Inside a transaction this is reported as a
                // RemoteException; outside one, a warning is printed and null returned.
                if (xtn != null)
                    throw new RemoteException("Entry was deleted but client timeout expired - " +
                            "possible entry lost (template UID=" + answer.m_TemplateUID + ")");

                System.out.println("Warning : Entry was deleted but client timeout expired - " +
                        "entry will be reinserted according to property" +
                        " (template UID=" + answer.m_TemplateUID + ")");
                return null;
            }
        }/* end synchronized */
    }
}
