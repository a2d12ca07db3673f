/*
 * Sends an update of one entry to a single remote space. An externalizable parameter is passed
 * straight to the remote update; any other parameter goes through internalUpdate, which builds a
 * template packet, checks write permission and calls the remote update up to the proxy's retry
 * count on connection failures. On an unknown-type error it fills the packet once and runs the
 * loop again. A zero timeout returns the server's reply directly, while a nonzero timeout
 * registers an answer holder and a listener and may wait on that holder for a later delivery.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.Answer;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.OperationTimeoutException;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.LeaseHelper;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public abstract class AbstractSingleSpaceUpdateActionListener
		implements ProxyActionListener {

	/**
	 * An externalizable parameter skips packet building, permission checks, retries and result
	 * conversion, and the raw remote result is returned; any other parameter must be an Entry or
	 * the cast throws ClassCastException.
	 */
	public Object update(
			JSpaceProxy proxy, ParamProxyAction.ParamType paramType, Object param,
			Transaction txn, long lease, long timeout, int modifiers, boolean fromOperationHandle)
			throws TransactionException, UnusableEntryException, RemoteException, InterruptedException {
		if (paramType == ParamProxyAction.ParamType.EXTERNALIZABLE)
			return proxy.getRemoteJSpace().update(param, txn, lease, timeout, modifiers);

		return internalUpdate(proxy, (Entry) param, txn, lease, timeout, modifiers, fromOperationHandle);

	}

	/**
	 * Returns the converted update result, the attached lease proxy for update-or-write calls from
	 * an operation handle, or null when no reply entry arrived.
	 */
	public Object internalUpdate(JSpaceProxy proxy, Entry entry,
									Transaction txn, long lease, long timeout, int modifiers, boolean fromOperationHandle)
			throws TransactionException, UnusableEntryException, RemoteException, InterruptedException {
		// apply if needed the proxy transaction for modifying
		txn = proxy.beforeSpaceAction(txn);
		//get the local xtn timeout
		long localXtnLeaseExp = 0;
		// Any non-null transaction is cast to ServerTransaction, and the lease expiry is looked up
		// only for a LocalTransactionManager; for every other transaction 0 is sent.
		if (txn != null && ((ServerTransaction) txn).mgr instanceof LocalTransactionManager)
			localXtnLeaseExp = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction) txn);

		EntryPacket entryPacket = null;
		boolean isExternalEntry = false;
		boolean isOnlyUids = false;
		// For an ExternalEntry the returnOnlyUids flag is sent to the server, and isExternalEntry
		// later tells getUpdateResult how to shape the result.
		if (entry instanceof ExternalEntry) { // create entry packet
			ExternalEntry externalEntry = (ExternalEntry) entry;
			// entry is an external entry
			entryPacket = proxy.getEntryPacketFromExternalEntry(proxy.getRemoteJSpace(),
					(ExternalEntry) entry,
					true);//template
			isOnlyUids = externalEntry.m_ReturnOnlyUids;
			isExternalEntry = true;
		} else
			entryPacket = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(), entry, true);// template

		//the caller context
		SpaceContext sc = proxy.checkPermission('W');

		// noWait is true exactly when the modifiers carry update-or-write; it decides the timeout
		// handling, the lease-proxy return and the retry on EntryNotInSpaceException.
		boolean noWait = UpdateModifiers.isUpdateOrWrite(modifiers);

		// This combination is rejected before any remote call is made.
		if (UpdateModifiers.isPartialUpdate(modifiers) && noWait)
			throw new RuntimeException("update modifiers conflict: " +
					"UPDATE_OR_WRITE cannot be set with PARTIAL_UPDATE");

		AnswerPacket answerPacket = null;
		// With a zero timeout no listener is registered and the answer id is 0, so the direct
		// reply is the whole result.
		if (timeout == 0) {
			try {
				// A ConnectException is retried after sleepBeforeRetry until the last attempt,
				// which rethrows it; if getRetries() is 0 or less the loop never runs and
				// answerPacket stays null.
				for (int i = 0; i < proxy.getRetries(); i++) {
					try {
						// Perform update/read
						answerPacket = proxy.getRemoteJSpace().update(
								entryPacket, txn, lease, timeout, null/*listener*/,
								0/*answerId*/, sc, isOnlyUids, localXtnLeaseExp, modifiers);
						break;
					} catch (ConnectException connectEx) {
						if (i == (proxy.getRetries() - 1))
							throw connectEx;
						proxy.sleepBeforeRetry();
					}
				}//for
			} catch (UnknownTypeException ex) {
				// The packet is filled and the whole retry loop is repeated once; a second
				// UnknownTypeException is wrapped in InternalSpaceException, so the fill is never
				// tried twice.
				proxy.fillEntryPacket(entryPacket);

				try {
					for (int i = 0; i < proxy.getRetries(); i++) {
						try {
							// Perform update/read
							answerPacket = proxy.getRemoteJSpace().update(
									entryPacket, txn, lease, timeout, null/*listener*/,
									0/*answerId*/, sc, isOnlyUids, localXtnLeaseExp, modifiers);
							break;
						} catch (ConnectException connectEx) {
							if (i == (proxy.getRetries() - 1))
								throw connectEx;
							proxy.sleepBeforeRetry();
						}
					}//for
				} catch (UnknownTypeException realEx) {
					throw new InternalSpaceException(realEx.toString(), realEx);
				}
			}

			if (noWait) {
				// For update-or-write, a reply with neither an entry nor a lease proxy is reported
				// as a timeout.
				if (answerPacket != null && answerPacket.m_EntryPacket == null && answerPacket.m_leaseProxy == null)
					throw new OperationTimeoutException();

				// A lease proxy in the reply is attached to the remote space and returned in place
				// of an entry, but only for calls made from an operation handle.
				if (fromOperationHandle && answerPacket != null && answerPacket.m_leaseProxy != null) {
					LeaseHelper.attach(answerPacket.m_leaseProxy, proxy.getRemoteJSpace());
					return answerPacket.m_leaseProxy;
				}
			}


			EntryPacket result = answerPacket == null ? null : answerPacket.m_EntryPacket;

			return proxy._proxyUtil.getUpdateResult(result, entry, isExternalEntry, noWait, lease, proxy.isOptimisticLockingEnabled());
		}

		//start measuring time
		long startTime = SystemTime.timeMillis();

		Object res = null;

		// startTime is taken before the first attempt, so retry sleeps count against the timeout;
		// only this path catches EntryNotInSpaceException.
		try {
			// Create Answer
			Answer answerHolder = proxy.createAnswer();
			// The listener and the holder's answer id go with the request, so a reply that comes
			// later can reach answerHolder.
			try {
				for (int i = 0; i < proxy.getRetries(); i++) {
					try {
						answerPacket = proxy.getRemoteJSpace().update(
								entryPacket, txn, lease, timeout,
								proxy.createListener(), answerHolder.m_AnswerId, sc, isOnlyUids, localXtnLeaseExp, modifiers);
						break;
					} catch (ConnectException connectEx) {
						if (i == (proxy.getRetries() - 1))
							throw connectEx;
						try {
							long retryDelay = JSpaceProxy.getRandomRetryDelay();
							// The connection error is rethrown when sleeping would overrun the
							// timeout: with timeout 1000, 900 ms elapsed and a delay of 200, 1100
							// > 1000, so no further attempt is made.
							if ((SystemTime.timeMillis() - startTime) + retryDelay > timeout)
								throw connectEx;
							Thread.sleep(retryDelay);
						} catch (InterruptedException ie) {
							// Restore the interrupted status
							Thread.currentThread().interrupt();
							// The interrupt ends the whole update, because the
							// InterruptedException leaves this method.
							throw ie;
						}
					}
				}
			} catch (UnknownTypeException ex) {
				proxy.fillEntryPacket(entryPacket);

				try {
					for (int i = 0; i < proxy.getRetries(); i++) {
						try {
							answerPacket = proxy.getRemoteJSpace().update(
									entryPacket, txn, lease, timeout,
									proxy.createListener(), answerHolder.m_AnswerId, sc, isOnlyUids, localXtnLeaseExp, modifiers);
							break;
						} catch (ConnectException connectEx) {
							if (i == (proxy.getRetries() - 1))
								throw connectEx;
							try {
								long retryDelay = JSpaceProxy.getRandomRetryDelay();
								if ((SystemTime.timeMillis() - startTime) + retryDelay > timeout)
									throw connectEx;
								Thread.sleep(retryDelay);
							} catch (InterruptedException ie) {
								// Restore the interrupted status
								Thread.currentThread().interrupt();
								throw ie;
							}
						}
					}
				} catch (UnknownTypeException realEx) {
					throw new InternalSpaceException(realEx.toString(), realEx);
				}
			}

			// An entry in the direct reply, or no reply at all, ends the call at once, and the
			// answer id is removed so the table keeps no entry for it.
			if (answerPacket == null || answerPacket.m_EntryPacket != null) {
				proxy.getAnswerTable().remove(answerHolder.m_AnswerId);
				EntryPacket result = answerPacket == null ? null : answerPacket.m_EntryPacket;
				return proxy._proxyUtil.getUpdateResult(result, entry, isExternalEntry, noWait, lease, proxy.isOptimisticLockingEnabled());
			}

			if (noWait && fromOperationHandle && answerPacket != null && answerPacket.m_leaseProxy != null) {
				LeaseHelper.attach(answerPacket.m_leaseProxy, proxy.getRemoteJSpace());
				return answerPacket.m_leaseProxy;
			}

			// returnResultNow is always true here, so the branch below depends only on
			// m_ConflictingXtn.
			boolean returnResultNow = true;

			// in case of m_ConflictingXtn true we wait for possible commit. When AnswerHolder updated we check for packet
			if (returnResultNow && !answerPacket.m_ConflictingXtn) {
				proxy.getAnswerTable().remove(answerHolder.m_AnswerId);
				EntryPacket result = answerPacket.m_EntryPacket;

				//no entry in the reply - use the one delivered to the answer holder, if any
				if (noWait && result == null && answerHolder.m_EntryPacket != null && answerHolder.m_EntryPacket != JSpaceProxy.m_DummyPacket)
					result = answerHolder.m_EntryPacket;

				// With a conflicting transaction this return is skipped and the code waits on the
				// holder instead.
				return proxy._proxyUtil.getUpdateResult(result, entry, isExternalEntry, noWait, lease, proxy.isOptimisticLockingEnabled());
			}

			// The holder is waited on only while it still holds m_DummyPacket and no exception,
			// which means nothing has been delivered yet.
			synchronized (answerHolder) {
				if (answerHolder.m_EntryPacket == JSpaceProxy.m_DummyPacket && answerHolder.m_Exception == null) {
					long realTimeout = timeout;

					//check for a notification fast roundtrip, embedded doesn't need to sleep
					long minTimeMargin = (proxy.isEmbedded() ? 1 : 50);
					// The wait is the timeout plus half the elapsed time plus a margin: timeout
					// 1000, 200 ms elapsed and a remote space give 1000 + 100 + 50 = 1150; a sum
					// that overflows to a negative value, or one equal to Long.MAX_VALUE, is set
					// to Long.MAX_VALUE.
					realTimeout += (SystemTime.timeMillis() - startTime) / 2 + minTimeMargin;
					if (realTimeout < 0 || realTimeout == Long.MAX_VALUE)
						realTimeout = Long.MAX_VALUE;

					// The wait is not looped, so after any wake-up the holder's state is read once
					// and the method goes on.
					answerHolder.wait(realTimeout);
				}

				// The answer id is removed before getExceptionType handles the delivered
				// exception.
				if (answerHolder.m_Exception != null) {
					proxy.getAnswerTable().remove(answerHolder.m_AnswerId);
					proxy.getExceptionType(answerHolder.m_Exception);
				}

				proxy.getAnswerTable().remove(answerHolder.m_AnswerId);

				// A delivered entry is always converted with noWait false and lease -1, whatever
				// the modifiers were.
				if (answerHolder.m_EntryPacket != JSpaceProxy.m_DummyPacket)
					res = proxy._proxyUtil.getUpdateResult(answerHolder.m_EntryPacket, entry, isExternalEntry, false, -1, proxy.isOptimisticLockingEnabled());
				else if (noWait) //update & _updateOrWrite
					throw new OperationTimeoutException();
				else //update NO_WAIT reply didn't arrive - return null
					res = null;
			} // synchronized
		} catch (EntryNotInSpaceException es) {
			// Only update-or-write with a timeout retries: with a 500 ms timeout and 300 ms spent,
			// the call repeats with 200; the remaining time never drops below 0, and a 0 timeout
			// takes the direct path, which does not catch this exception, so the recursion ends.
			if (timeout != 0 && noWait) {
				timeout = timeout + startTime - SystemTime.timeMillis();
				if (timeout < 0)
					timeout = 0;

				//call update again till the passed timeout
				res = internalUpdate(proxy, entry, txn, lease, timeout, modifiers, fromOperationHandle);
			} else
				throw es;
		}

		return res;
	}


}
