/*
 * Client proxy to a single space. It builds the ordered action-listener arrays for each operation,
 * resolves security contexts, validates local transactions and pairs asynchronous server answers
 * with waiting callers. A caller first calls createAnswer, which puts an Answer under a fresh id
 * into m_AnswerTable. The Listener, which shares that same table and is exported when the proxy is
 * not collocated, later receives answerArrived with the id, stores the packet or exception on the
 * Answer and notifies the thread waiting on it. init creates the table, so it must run before
 * createAnswer or createListener.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.common.ExternalizableActionListener;
import com.torvelio.core.client.action.common.PostConverterProxyActionListener;
import com.torvelio.core.client.action.common.PreConvertProxyActionListener;
import com.torvelio.core.client.action.common.QueryResolverActionListener;
import com.torvelio.core.client.single.action.SingleSpaceCancelAllLeaseActionListener;
import com.torvelio.core.client.single.action.SingleSpaceCancelLeaseActionListener;
import com.torvelio.core.client.single.action.SingleSpaceCleanActionListener;
import com.torvelio.core.client.single.action.SingleSpaceClearActionListener;
import com.torvelio.core.client.single.action.SingleSpaceCountActionListener;
import com.torvelio.core.client.single.action.SingleSpaceNotifyActionListener;
import com.torvelio.core.client.single.action.SingleSpacePingActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadIfExistsActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadMultipleActionListener;
import com.torvelio.core.client.single.action.SingleSpaceRenewAllLeaseActionListener;
import com.torvelio.core.client.single.action.SingleSpaceRenewLeaseActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReplaceActionListener;
import com.torvelio.core.client.single.action.SingleSpaceSnapshotActionListener;
import com.torvelio.core.client.single.action.SingleSpaceTakeActionListener;
import com.torvelio.core.client.single.action.SingleSpaceTakeIfExistsActionListener;
import com.torvelio.core.client.single.action.SingleSpaceTakeMultipleActionListener;
import com.torvelio.core.client.single.action.SingleSpaceTwoEntryUpdateActionListener;
import com.torvelio.core.client.single.action.SingleSpaceUpdateActionListener;
import com.torvelio.core.client.single.action.SingleSpaceUpdateMultipleActionListener;
import com.torvelio.core.client.single.action.SingleSpaceWriteActionListener;
import com.torvelio.core.client.single.action.SingleSpaceWriteMultipleActionListener;
import com.torvelio.map.Envelope;

import java.rmi.RemoteException;
import java.util.Hashtable;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.id.Uuid;
import net.jini.space.InternalSpaceException;

public class JSpaceProxy extends AbstractDirectSpaceProxy {
    private static final long serialVersionUID = 3257004350008996409L;
    /**
     * Maps answer id to its pending Answer and is shared by reference with the Listener. Each get
     * and put is synchronized by Hashtable itself. The field is transient, so a deserialized proxy
     * has no table until init runs.
     */
    private transient java.util.Hashtable<Integer, Answer> m_AnswerTable;

    /**
     * Last id handed out. It starts at 0, so the first Answer gets id 1, and it is only
     * incremented while holding the proxy's monitor.
     */
    private transient int m_AnswerId;

    /**
     * Holds the requested retry count plus DEFAULT_RETRY_COUNT, never less than 1; see setRetries.
     */
    private int m_Retries;

    /**
     * Local listener object. It is returned directly when collocated.
     */
    private transient IJSpaceProxyListener m_Listener;
    /**
     * Exported form of m_Listener, returned to non-collocated callers. It stays null when
     * collocated.
     */
    private transient IJSpaceProxyListener m_ListenerExportedObject;

    /**
     * Single shared placeholder packet given to every new Answer.
     */
    public static final EntryPacket DUMMY_PACKET = new EntryPacket();

    public static final int WAIT_FOR_REMOVED_ENTRY = 500;
    private final static int DEFAULT_RETRY_COUNT = 1;

    /**
     * Volatile so the unsynchronized fast-path check in createListener sees the write made after
     * the listener is built.
     */
    protected transient volatile boolean _isListenerCreated;

    public JSpaceProxy(IJSpaceContainer containerProxy, IRemoteJSpace rj,
                       Uuid spaceUuid, String stringUrl,
                       String spaceName, int retries,
                       boolean enforceSecurity, IStubHandler stubHandler, int serializationType,
                       int implicitNumOfIndexes, JSpaceAttributes spaceAttribute) {
        super(containerProxy, rj, spaceUuid, stringUrl, spaceName, enforceSecurity, stubHandler, serializationType, implicitNumOfIndexes, spaceAttribute);
        // Normalizes the count, e.g. 2 is stored as 3.
        setRetries(retries);
    }

    /**
     * Server-facing callback that delivers answers into the shared table by id and wakes the
     * waiting thread.
     */
    public static class Listener implements IJSpaceProxyListener {

        private transient java.util.Hashtable<Integer, Answer> m_AnswerTable;

        /**
         * Keeps the proxy's table reference, not a copy, so Answers put later by createAnswer are
         * found here.
         */
        protected Listener(java.util.Hashtable<Integer, Answer> answerTable)
                throws java.rmi.RemoteException {
            m_AnswerTable = answerTable;
        }


        public boolean[] answerArrived(EntryPacket packet, int answerID, Exception e)
                throws java.rmi.RemoteException {
            // Index 0 tells whether the answer was delivered. Index 1 is the Answer's
            // m_CheckIfPendingAnswer flag. Both stay false when the id is unknown.
            boolean returnVal[] = new boolean[2];
            Integer answerKey = answerID;
            Answer answer = m_AnswerTable.get(answerID);
            if (answer == null) {
                // no answer registered under this id
                return returnVal;
            }
            synchronized (answer) {
                // Re-checks the id under the Answer's lock, because another thread may have
                // removed the entry between the get above and acquiring the lock. In that case
                // nothing is stored and both flags stay false.
                if (!m_AnswerTable.containsKey(answerKey))
                    return returnVal;

                // An exception takes precedence, and the packet is ignored whenever e is non-null.
                if (e != null) {
                    answer.m_Exception = e;
                } else
                    answer.m_EntryPacket = packet;

                //notify the waiting thread
                returnVal[0] = true;
                // notify needs the Answer's monitor, which the enclosing synchronized block holds.
                // It wakes one thread waiting on this Answer.
                answer.notify();
                //check if proxy keep the key from answerID to indicate when cleaning
                returnVal[1] = answer.m_CheckIfPendingAnswer;
            }
            return returnVal;
        }


        //check if proxy answer table contains the sender
        public boolean isProxyAlive(int answerID) throws java.rmi.RemoteException {
            // True only while the id is still registered in the table.
            Answer answer = m_AnswerTable.get(answerID);
            if (answer == null) {
                return false;
            }

            return true;
        }

    }


    @Override
    protected void initializeActionManager(ProxyActionManager actionManager) {
        actionManager.setCleanActionListeners(new ProxyActionListener[]{new SingleSpaceCleanActionListener()});

        actionManager.setClearActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceClearActionListener()});

        actionManager.setCountActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceCountActionListener()});

        // Notify passes false to the READ pre-converter and has no post-converter.
        actionManager.setNotifyActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new ExternalizableActionListener(),
                new SingleSpaceNotifyActionListener()});

        actionManager.setPingActionListeners(new ProxyActionListener[]{new SingleSpacePingActionListener()});

        actionManager.setReadActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceReadActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setReadIfExistsActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceReadIfExistsActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setReadMultipleActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceReadMultipleActionListener(),
                new PostConverterProxyActionListener()});

        // Replace uses only the externalizable step and its single-space action.
        actionManager.setReplaceActionListeners(new ProxyActionListener[]{new ExternalizableActionListener(), new SingleSpaceReplaceActionListener()});

        // Snapshot has no externalizable step or post-converter, and its pre-converter gets false
        // as for notify.
        actionManager.setSnapshotActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ, false),
                new SingleSpaceSnapshotActionListener()});

        actionManager.setTakeActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceTakeActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTakeIfExistsActionListener(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceTakeIfExistsActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTakeMultipleActionListeners(new ProxyActionListener[]{new QueryResolverActionListener(),
                new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
                new ExternalizableActionListener(),
                new SingleSpaceTakeMultipleActionListener(),
                new PostConverterProxyActionListener()});

        actionManager.setTwoEntryUpdateActionListeners(new ProxyActionListener[]{new SingleSpaceTwoEntryUpdateActionListener()});

        actionManager.setUpdateActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE),
                new ExternalizableActionListener(),
                new SingleSpaceUpdateActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});

        actionManager.setUpdateMultipleActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE),
                new ExternalizableActionListener(),
                new SingleSpaceUpdateMultipleActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)});

        actionManager.setWriteActionListeners(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE),
                new ExternalizableActionListener(),
                new SingleSpaceWriteActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});

        actionManager.setWriteMultipleActionListenres(new ProxyActionListener[]{new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE),
                new ExternalizableActionListener(),
                new SingleSpaceWriteMultipleActionListener(),
                new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)});

        actionManager.setRenewLeaseActionListeners(new ProxyActionListener[]{new SingleSpaceRenewLeaseActionListener()});

        actionManager.setCancelLeaseActionListeners(new ProxyActionListener[]{new SingleSpaceCancelLeaseActionListener()});

        actionManager.setRenewAllLeaseActionListeners(new ProxyActionListener[]{new SingleSpaceRenewAllLeaseActionListener()});

        actionManager.setCancelAllLeaseActionListeners(new ProxyActionListener[]{new SingleSpaceCancelAllLeaseActionListener()});
    }

    /**
     * Replaces any existing table, so Answers already registered are no longer reachable by id.
     */
    protected void init() {
        m_AnswerTable = new Hashtable<Integer, Answer>();
    }

    public int getRetries() {
        return m_Retries;
    }

    /**
     * Adds DEFAULT_RETRY_COUNT to non-negative values, and negatives fall back to it. For example,
     * 3 becomes 4, 0 becomes 1 and -5 becomes 1.
     */
    public void setRetries(int retries) {
        m_Retries = (retries >= 0) ? retries + DEFAULT_RETRY_COUNT : DEFAULT_RETRY_COUNT;
    }

    /**
     * Returns the live table, so changes made through it affect answer delivery.
     */
    public Hashtable getAnswerTable() {
        return m_AnswerTable;
    }


    /**
     * check the exception type and throw it.
     *
     * @param ex exception
     */
    public void getExceptionType(Exception ex)
            throws UnusableEntryException,
            net.jini.core.transaction.TransactionException,
            InterruptedException,
            java.rmi.RemoteException {

        // Never returns normally: it rethrows ex under the first type it matches, tested in this
        // order. A null ex matches nothing and fails at ex.toString().
        if (ex instanceof EntryVersionConflictException) {
            throw (EntryVersionConflictException) ex;
        }
        if (ex instanceof EntryNotInSpaceException) {
            throw (EntryNotInSpaceException) ex;
        }
        if (ex instanceof net.jini.core.entry.UnusableEntryException) {
            throw (net.jini.core.entry.UnusableEntryException) ex;
        }
        if (ex instanceof TransactionException) {
            throw (TransactionException) ex;
        }
        if (ex instanceof InterruptedException) {
            throw (InterruptedException) ex;
        }
        // InternalSpaceException is unchecked, so it can be rethrown without a throws clause.
        if (ex instanceof InternalSpaceException) {
            throw (InternalSpaceException) ex;
        }
        if (ex instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) ex;
        }
        // Any other type, e.g. an IllegalStateException, is wrapped in InternalSpaceException with
        // the original as its cause.
        throw new InternalSpaceException(ex.toString(), ex);
    }


    protected com.torvelio.core.SpaceContext _setSecurityContext(SecurityContext securityContext)
            throws RemoteException {
        // Always returns a new SpaceContext that carries the given security context.
        SpaceContext spaceContext = new SpaceContext();
        spaceContext.setSecurityContext(securityContext);

        //no security context, nothing to resolve
        if (securityContext == null)
            return spaceContext;

        IRemoteJSpace rj = getRemoteJSpace();
        SecurityContext newSecurityContext = null;
        //if security is enforced, get the security context from the server
        if (m_EnforceSecurity)
            newSecurityContext = rj.setSecurityContext(spaceContext);

        //set operations in security context
        if (newSecurityContext == null)
            spaceContext.getSecurityContext().disableAllOperations();
        else
            spaceContext.setSecurityContext(newSecurityContext);

        return spaceContext;
    }

    public com.torvelio.map.Envelope readEnvelope(Envelope env)
            throws java.rmi.RemoteException, UnusableEntryException {
        // Goes straight to the remote space after beforeSpaceAction, bypassing the listener chains
        // set up above.
        beforeSpaceAction(null);

        return m_RemoteJSpace.readEnvelope(env);
    }

    public void sleepBeforeRetry() {
        try {
            // The delay comes from getRandomRetryDelay, so concurrent retries do not all fire at
            // the same moment. An interrupt during the sleep becomes an unchecked
            // InternalSpaceException.
            Thread.sleep(getRandomRetryDelay());        //wait before retry
        } catch (InterruptedException e) {
            throw new InternalSpaceException(e.toString(), e);
        }
    }

    public long checkLocalXtnValidityAndGetLease(ServerTransaction tx)
            throws net.jini.core.transaction.TransactionException {
        //externalizable transaction carries its own lease
        if (tx instanceof ExternalizableTransaction) {
            ExternalizableTransaction et = (ExternalizableTransaction) tx;
            return et.getLease();
        }
        // Any other transaction must have a LocalTransactionManager, otherwise the cast throws
        // ClassCastException.
        LocalTransactionManager mgr = (LocalTransactionManager) tx.mgr;
        IJSpace ijs = mgr.getProxy();
        // The transaction must belong to this proxy. Identity is compared by hashCode, and a
        // mismatch throws TransactionException naming both proxies.
        if (ijs.hashCode() != this.hashCode()) {
            throw new TransactionException("JSpaceProxy: Wrong call to Local Transaction." +
                    " Using Actual SpaceProxy: " + this +
                    " | Expected LocalTransactionManager SpaceProxy: " + mgr.getProxy());
        }
        // GSServerTransaction supplies its id through getId(), while others use the public id
        // field.
        if (tx instanceof GSServerTransaction)
            return mgr.checkActiveAndGetTimeLimt(((GSServerTransaction) tx).getId());
        return mgr.checkActiveAndGetTimeLimt(tx.id);
    }

    public IJSpaceProxyListener createListener() {
        // Double-checked creation. The volatile flag skips the lock once set, and the null check
        // inside the lock ensures only one Listener is built.
        if (!_isListenerCreated) {
            synchronized (this) {
                if (m_Listener == null) {
                    try {
                        m_Listener = new Listener(m_AnswerTable);
                        // Exported through the stub handler only when not collocated.
                        if (!m_IsCollocated) {
                            m_ListenerExportedObject = (IJSpaceProxyListener) m_StubHandler.exportObject(m_Listener);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On failure the flag stays false and m_Listener stays null, so the next
                        // call tries again.
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                }
            }
            _isListenerCreated = true;
        }

        // Collocated callers get the plain object, and remote ones get the exported form.
        return m_IsCollocated ? m_Listener : m_ListenerExportedObject;
    }


    public Answer createAnswer() {
        Answer answer = null;
        //create the appropriate answer
        synchronized (this) {
            m_AnswerId++;
            answer = new Answer(m_AnswerId, DUMMY_PACKET);
        }

        //place the answer in the table before the operation is actually done
        //so the answer is available when the processing thread returned
        //before the caller thread has a chance to execute
        m_AnswerTable.put(answer.m_AnswerId, answer);
        return answer;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JSpaceProxy)
            return super.equals(obj);
        return false;
    }
}
