/*
 * Performs the client side of a single read or take against one remote space, through a helper
 * that subclasses call. The template becomes an EntryPacket and is sent with retries on connection
 * failure, plus one resend after fillEntryPacket when the space reports an unknown type. A zero
 * timeout takes its result from the direct reply. Otherwise an Answer is created, its id is sent,
 * and the caller waits on it for a result set asynchronously, with an extra pending check for
 * takes still unanswered. A second method passes externalizable reads straight to the remote
 * space.
 */
package com.torvelio.core.client.single.action;

import com.mileren.util.ClassUtils;
import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public abstract class AbstractSingleSpaceReadTakeActionListener implements ProxyActionListener<ReadProxyAction> {

    /**
     * Returns the matched entry converted to the caller's class, or null when nothing came back in
     * time; every remote call uses the transaction returned by beforeSpaceAction, not the one
     * passed in.
     */
    protected Entry read(JSpaceProxy spaceProxy, Entry entry,
                         Transaction transactionRef, long timeout, boolean ifExists, boolean take,
                         int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        /* locate the relevant EntryPacket and call read/take on the IJSpace */

        transactionRef = spaceProxy.beforeSpaceAction(transactionRef);

        // Stays 0 unless the transaction's manager is a LocalTransactionManager, in which case the
        // proxy validates it and supplies the lease time sent with the read.
        long localXtnLeaseTime = 0;
        EntryPacket entryPacket = null;
        if (transactionRef != null && ((ServerTransaction) transactionRef).mgr instanceof LocalTransactionManager)
            localXtnLeaseTime = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) transactionRef);

        boolean returnOnlyUID = false;
        boolean isExternalEntry = false;
        if (entry instanceof ExternalEntry) {
            ExternalEntry ee = (ExternalEntry) entry;
            // transform ExternalEntry into EntryPacket
            entryPacket = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), ee,
                    true);
            // ExternalEntry templates carry their own return-only-UIDs flag and, when extended,
            // get ordered and assigned onto the template packet; isExternalEntry later tells
            // getEntry which form to build.
            returnOnlyUID = ee.m_ReturnOnlyUids;
            isExternalEntry = true;
            if (ee.isExtended())
                spaceProxy._proxyUtil.orderAndAssign(ee, (TemplatePacket) entryPacket);
        } else {
            // not an External entry - must be an entry interface
            entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),
                    entry, true);

        }

        // OR keeps FIFO ordering if the packet already had it, so the modifier can only switch it
        // on.
        entryPacket.m_FifoOrder |= Modifiers.isFifo(modifiers);

        // With zero timeout no listener and answer id 0 are sent, so the result comes back in the
        // returned packet and no waiting follows.
        if (timeout == 0) {
            AnswerPacket answerPacket = null;
            try {
                // A ConnectException sleeps and retries until the last attempt, which rethrows;
                // with getRetries() of 3 the call is tried at most three times, and with zero or
                // fewer no call is made and null is returned.
                for (int i = 0; i < spaceProxy.getRetries(); ++i)
                    try {
                        answerPacket =
                                spaceProxy.getRemoteJSpace().read(entryPacket, transactionRef,
                                        timeout, ifExists, take, null /* listener */, 0 /* answerId */, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
                        break;
                    } catch (ConnectException ex) {
                        if (i == spaceProxy.getRetries() - 1)
                            throw ex;
                        spaceProxy.sleepBeforeRetry();
                    }
            } catch (com.torvelio.core.UnknownTypeException ex) {
                // The packet is filled by the proxy and the read resent through the same retry
                // loop; a second UnknownTypeException is wrapped in InternalSpaceException.
                spaceProxy.fillEntryPacket(entryPacket);
                try {
                    for (int i = 0; i < spaceProxy.getRetries(); ++i)
                        try {
                            answerPacket =
                                    spaceProxy.getRemoteJSpace().read(entryPacket, transactionRef,
                                            timeout, ifExists, take, null /* listener */, 0 /* answerId */, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
                            break;
                        } catch (ConnectException e) {
                            if (i == spaceProxy.getRetries() - 1)
                                throw e;
                            spaceProxy.sleepBeforeRetry();
                        }
                } catch (UnknownTypeException e) {
                    throw new InternalSpaceException(e.toString(), e);
                }
            }

            if (answerPacket == null) {
                return null;
            } else {
                return spaceProxy._proxyUtil.getEntry(answerPacket.m_EntryPacket, isExternalEntry,
                        spaceProxy.isOptimisticLockingEnabled(),
                        ClassUtils.getClass(entry));
            }
        }

        // Start time for budgeting both the retry sleeps and the later answer wait against
        // timeout.
        long time1 = SystemTime.timeMillis();
        Answer answer = spaceProxy.createAnswer();

        AnswerPacket answerPacket = null;

        try {
            for (int i = 0; i < spaceProxy.getRetries(); ++i) {
                try {
                    answerPacket = spaceProxy.getRemoteJSpace().read(entryPacket, transactionRef, timeout,
                            ifExists, take, spaceProxy.createListener() /* listener */, answer.m_AnswerId /* answerId */, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
                    break;
                } catch (ConnectException ex) {
                    if (i == spaceProxy.getRetries() - 1)
                        throw ex;

                    try {
                        long sleep = JSpaceProxy.getRandomRetryDelay();
                        // Gives up instead of sleeping when the delay would overrun timeout; e.g.
                        // timeout 1000, 900 ms elapsed and a 150 ms delay gives 1050 > 1000, so
                        // the ConnectException is rethrown.
                        if (SystemTime.timeMillis() - time1 + sleep > timeout) {
                            throw ex;
                        }
                        Thread.sleep(sleep);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag before rethrowing so callers further up can
                        // still see it.
                        Thread.currentThread().interrupt();
                        throw ie;
                    }
                }
            }
        } catch (com.torvelio.core.UnknownTypeException ex) {
            // Same fill-and-resend as the zero-timeout path, with the same timeout-bounded retry
            // sleeps.
            spaceProxy.fillEntryPacket(entryPacket);
            try {
                for (int i = 0; i < spaceProxy.getRetries(); ++i) {
                    try {
                        answerPacket = spaceProxy.getRemoteJSpace().read(entryPacket, transactionRef, timeout,
                                ifExists, take, spaceProxy.createListener(), answer.m_AnswerId, sc, returnOnlyUID, localXtnLeaseTime, modifiers);
                        break;
                    } catch (ConnectException e) {
                        if (i == spaceProxy.getRetries() - 1)
                            throw e;

                        try {
                            long sleep = JSpaceProxy.getRandomRetryDelay();
                            if (SystemTime.timeMillis() - time1 + sleep > timeout) {
                                throw e;
                            }
                            Thread.sleep(sleep);

                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            throw ie;
                        }
                    }
                }
            } catch (UnknownTypeException e) {
                throw new InternalSpaceException(e.toString(), e);
            }
        }

        if (answerPacket == null) {
            return null;
        } else {
            // An entry in the direct reply means no waiting is needed, so the answer id is dropped
            // from the table before converting.
            if (answerPacket.m_EntryPacket != null) {
                spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                return spaceProxy._proxyUtil.getEntry(answerPacket.m_EntryPacket,
                        isExternalEntry,
                        spaceProxy.isOptimisticLockingEnabled(),
                        ClassUtils.getClass(entry));
            }

            // not found - return now with null unless interested in tx-pendings
            else if (ifExists && !answerPacket.m_ConflictingXtn) {
                // With ifExists and no conflicting transaction nothing is worth waiting for, so
                // the empty result goes through getEntry at once.
                spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                return spaceProxy._proxyUtil.getEntry(answerPacket.m_EntryPacket,
                        isExternalEntry,
                        spaceProxy.isOptimisticLockingEnabled(),
                        ClassUtils.getClass(entry));
            }

            // wait for caller's answerholder
            synchronized (answer) {
                // DUMMY_PACKET with no exception means no result has been set yet; testing under
                // the lock avoids waiting when the result was already stored.
                if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && answer.m_Exception == null) {
                    long answerWait = spaceProxy.isEmbedded() ? 1 : 50;
                    long time2 = SystemTime.timeMillis();
                    // Budget is timeout plus half the time already spent plus a margin of 1 ms
                    // embedded or 50 ms remote; e.g. timeout 2000 with 100 ms spent remotely gives
                    // 2000 + 50 + 50 = 2100, and a huge timeout that overflows negative is waited
                    // with Long.MAX_VALUE.
                    long timeToWait = timeout + ((time2 - time1) / 2) + answerWait;
                    // handle less-than-zero values
                    answer.wait((timeToWait < 0 || timeToWait == Long.MAX_VALUE) ? Long.MAX_VALUE : timeToWait);
                }
                // Process exception from the SPACE
                if (answer.m_Exception != null) {
                    spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                    // The answer id is dropped before getExceptionType handles the exception the
                    // space set.
                    spaceProxy.getExceptionType(answer.m_Exception);
                }

                // check if perhaps deletion has timed-out
                if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && take) {
                    // A take still without a result is marked for a pending check and left in the
                    // answer table, and control falls through to ask the space outside this lock.
                    answer.m_CheckIfPendingAnswer = true;
                }
                // no need for deletion check
                else {
                    spaceProxy.getAnswerTable().remove(answer.m_AnswerId);

                    if (answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET) {
                        return spaceProxy._proxyUtil.getEntry(answer.m_EntryPacket,
                                isExternalEntry,
                                spaceProxy.isOptimisticLockingEnabled(),
                                ClassUtils.getClass(entry));
                    }

                    return null;
                }
            }

            // Asks the space, by the template and run UIDs from the first reply, whether an answer
            // is still pending for this request.
            boolean pendingCheckResults = spaceProxy.getRemoteJSpace().checkIfPendingAnswer(answerPacket.m_TemplateUID, answerPacket.m_RunUID);

            synchronized (answer) {
                answer.m_CheckIfPendingAnswer = false;

                // Process exception from the SPACE
                if (answer.m_Exception != null) {
                    spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                    spaceProxy.getExceptionType(answer.m_Exception);
                }

                // Still no result but the space reports one pending, so wait up to 500 ms more for
                // it.
                if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET && pendingCheckResults) {
                    answer.wait(500);

                    // Process exception from the SPACE
                    if (answer.m_Exception != null) {
                        spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                        spaceProxy.getExceptionType(answer.m_Exception);
                    }

                    if (answer.m_EntryPacket == JSpaceProxy.DUMMY_PACKET) {
                        spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                        // Under a transaction the missing result is raised as a RemoteException;
                        // without one only a warning is printed and null returned.
                        if (transactionRef != null)
                            throw new RemoteException("Entry was deleted but client timeout expired - possible entry lost (template UID="
                                    + answerPacket.m_TemplateUID + ")");

                        System.out.println("Warning : Entry was deleted but client timeout expired - entry will be reinserted according to property (template UID="
                                + answerPacket.m_TemplateUID + ")");
                        return null;
                    }
                }

                // Reached when no pending check was needed or the extra wait produced a result;
                // the id is removed either way.
                spaceProxy.getAnswerTable().remove(answer.m_AnswerId);
                if (answer.m_EntryPacket != JSpaceProxy.DUMMY_PACKET) {
                    return spaceProxy._proxyUtil.getEntry(answer.m_EntryPacket,
                            isExternalEntry,
                            spaceProxy.isOptimisticLockingEnabled(),
                            ClassUtils.getClass(entry));
                }

                return null;
            }
        }
    }

    /**
     * Sends the action's parameter straight to the remote space without packet conversion, retries
     * or answer waiting, setting the FIFO bit when the proxy is in FIFO mode, and stores whatever
     * comes back as the result; note isTake is passed before isIfExsist.
     */
    public void readExternalizable(ReadProxyAction readAction, boolean isIfExsist, boolean isTake, SpaceContext sc) throws Exception {
        JSpaceProxy proxy = (JSpaceProxy) readAction.getSpaceProxy();
        int modifier = readAction.getModifiers();
        // FIFO modifier
        if (proxy.isFifo())
            modifier |= 0x800;
        Object remoteUid = proxy.getRemoteJSpace().read(readAction.getParam(),
                                                        readAction.getTransaction(),
                                                        readAction.getTimeout(),
                                                        isTake,
                                                        isIfExsist,
                                                        modifier, sc);
        readAction.setResult(remoteUid);
    }

}
