/*
 * Space proxy that sets up a chain of action listeners for each space operation and matches
 * asynchronous answers from the space to the requests waiting for them. createAnswer gives each
 * request the next id and registers an Answer in m_AnswerTable. The Listener built by
 * createListener shares that same table: it stores the arriving packet or exception in the
 * matching Answer and notifies a waiting thread. init must run before createAnswer or
 * createListener, because both use the table it creates. The class also maps the retry setting,
 * applies a security context under m_SpaceContextLock, rethrows answer exceptions by type and
 * checks local transactions before returning their lease.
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
import com.torvelio.core.client.single.action.SingleSpaceCleanActionListener;
import com.torvelio.core.client.single.action.SingleSpaceClearActionListener;
import com.torvelio.core.client.single.action.SingleSpaceCountActionListener;
import com.torvelio.core.client.single.action.SingleSpaceNotifyActionListener;
import com.torvelio.core.client.single.action.SingleSpacePingActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadIfExistsActionListener;
import com.torvelio.core.client.single.action.SingleSpaceReadMultipleActionListener;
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

/**
 * A direct JavaSpace proxy that receives answers to its requests through a listener.
 */
public class JSpaceProxy extends AbstractDirectSpaceProxy {
	private static final long serialVersionUID = 3257004350008996409L;

	// The table to contain all the answers for the requests
	private transient Hashtable m_AnswerTable;
	// the next value for the answer
	private transient int m_AnswerId;
	// number of attempts (retries + 1)
	private int m_Retries;
	// the instance that is the listener to the packets coming back
	private transient IJSpaceProxyListener m_Listener;
	// the exported object for the instance that is the listener to the packets coming back
	private transient IJSpaceProxyListener m_ListenerExportedObject;
	/**
	 * Passed into every Answer that createAnswer builds.
	 */
	public static final EntryPacket m_DummyPacket = new EntryPacket();

	public static final int WAIT_FOR_REMOVED_ENTRY = 500;

	/**
	 * The default retry count.
	 */
	private static final int DEFAULT_RETRY_COUNT = 1;

	// set once the listener has been created
	public transient volatile boolean _isListenerCreated;
	
	/** 
	 * Construct a default space proxy.
	 *
	 * @param retries retry count; a negative value means no retries.
	 */
	public JSpaceProxy(IJSpace spaceProxyImpl,
			IJSpaceContainer container,
			IRemoteJSpace remoteJSpace,
			Uuid memberName,
			String memberHost,
			String subMgrName,
			int retries,
			boolean isSecured,
			boolean isCachingStubs,
			IStubHandler remoteMngListener,
			int spaceImplMode,
			int clusterMemberId,
			JSpaceAttributes sa) {
		// The retry count is not passed to the superclass; it is converted and stored by the call
		// below.
		super(spaceProxyImpl,
				container,
				remoteJSpace,
				memberName,
				memberHost,
				subMgrName,
				isSecured,
				isCachingStubs,
				remoteMngListener,
				spaceImplMode,
				clusterMemberId,
				sa);
		// For example, retries 3 stores 4 attempts, and any negative value stores
		// DEFAULT_RETRY_COUNT, which is 1.
		setRetries(retries);
	}

    /**
     * configure ActionManager with actions list
     */
	@Override
	public void initializeActionManager(ProxyActionManager manager) {

		// Most query operations use the same order: QueryResolver, PreConvert, Externalizable, the
		// single-space action, and for read and take a closing PostConverter. Notify and snapshot
		// pass false to PreConvert, and replace and snapshot build their QueryResolver with false.
		manager.setCleanActionListeners(new ProxyActionListener[] { new SingleSpaceCleanActionListener() });		
		
		manager.setClearActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceClearActionListener()});
		
		manager.setCountActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceCountActionListener()});
		
		manager.setNotifyActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ,false),
				new ExternalizableActionListener(),
				new SingleSpaceNotifyActionListener()});
		
	
		manager.setPingActionListeners(new ProxyActionListener[] { new SingleSpacePingActionListener() });		
		
		
		manager.setReadActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceReadActionListener(),
				new PostConverterProxyActionListener()});
		
		manager.setReadIfExistsActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceReadIfExistsActionListener(),
				new PostConverterProxyActionListener()});
		
		manager.setReadMultipleActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceReadMultipleActionListener(),
				new PostConverterProxyActionListener()});
		
		manager.setReplaceActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(false),
				new ExternalizableActionListener(),
				new SingleSpaceReplaceActionListener()});
		
		manager.setSnapshotActionListener(new ProxyActionListener[] {
				new QueryResolverActionListener(false),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ,false),
				new SingleSpaceSnapshotActionListener()});
		
		manager.setTakeActionListener(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceTakeActionListener(),
				new PostConverterProxyActionListener()});
		
		manager.setTakeIfExistsActionListener(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceTakeIfExistsActionListener(),
				new PostConverterProxyActionListener()});
		
		manager.setTakeMultipleActionListeners(new ProxyActionListener[] {
				new QueryResolverActionListener(true),
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.READ),
				new ExternalizableActionListener(),
				new SingleSpaceTakeMultipleActionListener(),
				new PostConverterProxyActionListener()});
		
		
		manager.setTwoEntryUpdateActionListeners(new ProxyActionListener[] { new SingleSpaceTwoEntryUpdateActionListener() });		
		
		// Update and write chains have no QueryResolver, and they use the UPDATE or WRITE convert
		// type for both the pre- and post-conversion steps.
		manager.setUpdateActionListeners(new ProxyActionListener[] {
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE),
				new ExternalizableActionListener(),
				new SingleSpaceUpdateActionListener(),
				new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)
				});
		manager.setUpdateMultipleActionListeners(new ProxyActionListener[] {
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.UPDATE),
				new ExternalizableActionListener(),
				new SingleSpaceUpdateMultipleActionListener(),
				new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.UPDATE)
				});
		
		manager.setWriteActionListeners(new ProxyActionListener[] {
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE),
				new ExternalizableActionListener(),
				new SingleSpaceWriteActionListener(),
				new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)
				});
		manager.setWriteMultipleActionListenres(new ProxyActionListener[] {
				new PreConvertProxyActionListener(PreConvertProxyActionListener.ConvertOpType.WRITE),
				new ExternalizableActionListener(),
				new SingleSpaceWriteMultipleActionListener(),
				new PostConverterProxyActionListener(PostConverterProxyActionListener.ConvertOpType.WRITE)
				});
	}

	
	/**
	 * Initializes the answer table.
	 */	 
	@Override
	public void init(){ 
		// createListener and createAnswer both dereference this table, so they need it to exist.
		// Calling init again replaces the table, and answers registered in the old one are lost.
		m_AnswerTable = new Hashtable();	
	}

	@Override
	public int getRetries() {
		return m_Retries; 
	}
	
	@Override
	public void setRetries(int retries) {
		// Stores the number of attempts, not retries: 0 retries gives 1 attempt and 2 retries give
		// 3.
		m_Retries = (retries >= 0) ? (retries + 1) : DEFAULT_RETRY_COUNT; 
	}
	
	@Override
	public Hashtable getAnswerTable(){
		return m_AnswerTable;
	}

	public void getExceptionType(Exception aException)
		throws
		UnusableEntryException,
		TransactionException,
		InterruptedException,
		RemoteException {
		// Each listed kind is rethrown with its own type, and anything else is wrapped in
		// InternalSpaceException, so this method never returns normally.
		if (aException instanceof EntryVersionConflictException)
			throw (EntryVersionConflictException) aException;
		else if (aException instanceof EntryNotInSpaceException)
			throw (EntryNotInSpaceException) aException;
		else if (aException instanceof UnusableEntryException)
			throw (UnusableEntryException) aException;
		else if (aException instanceof TransactionException)
			throw (TransactionException) aException;
		else if (aException instanceof InterruptedException)
			throw (InterruptedException) aException;
		else if (aException instanceof InternalSpaceException)
			throw (InternalSpaceException) aException;
		else if (aException instanceof RemoteException)
			throw (RemoteException) aException;

		throw new InternalSpaceException(aException.toString(), aException);
	}

	@Override
	public void _setSecurityContext(SecurityContext aSecurityContext) throws RemoteException {
		// Creating, replacing and disabling the context all happen under one lock, so other users
		// of m_SpaceContextLock never see a half-applied state.
		synchronized (m_SpaceContextLock) {
			if (m_SpaceContext == null)
				m_SpaceContext = new SpaceContext();
			// The context is stored before the null check, so passing null clears the proxy's
			// security context.
			m_SpaceContext.setSecurityContext(aSecurityContext);

			// Get out the door fast if the security context to set is null.
			if (aSecurityContext == null)
				return;
			
			// The security context has to be enforced by the space.
			IRemoteJSpace curRemoteJSpace = getRemoteJSpace();
			SecurityContext curSecurityContext = null;

			// When m_EnforceSecurity is false, curSecurityContext stays null and the branch below
			// disables all operations.
			if (m_EnforceSecurity)
				curSecurityContext = curRemoteJSpace.setSecurityContext(m_SpaceContext);

			if (curSecurityContext == null) {
				// The proxy is disabled.
				m_SpaceContext.getSecurityContext().disableAllOperations();
			} else {
				// Overwrite the proxy security context with the security context received from the space.
				m_SpaceContext.setSecurityContext(curSecurityContext);
			}
		}
	}

	@Override
	public Envelope readEnvelope(Envelope envelope) throws RemoteException, UnusableEntryException {
		// Calls the remote space directly, without going through any action-listener chain.
		beforeSpaceAction(null);
		
		return m_RemoteJSpace.readEnvelope(envelope);
	}
	
	public void sleepBeforeRetry(){
		try{
			// The delay comes from getRandomRetryDelay. An interrupt is turned into the unchecked
			// InternalSpaceException, so callers do not need to handle InterruptedException.
			Thread.sleep(getRandomRetryDelay());
		}
		catch (InterruptedException ex)
		{
			throw new InternalSpaceException(ex.toString(),ex);
		}		
	}
	
	public long checkLocalXtnValidityAndGetLease( ServerTransaction txn) throws TransactionException
	{
		// An ExternalizableTransaction carries its own lease, so it skips the manager checks
		// below.
		if (txn instanceof ExternalizableTransaction)
			return ((ExternalizableTransaction)txn).getLease();
	
		LocalTransactionManager ltm = (LocalTransactionManager) txn.mgr;
		// The transaction must belong to this proxy, judged by comparing hashCodes. A manager
		// bound to another proxy gives a TransactionException.
		if (ltm.getProxy().hashCode() != JSpaceProxy.this.hashCode() )
			throw new TransactionException("JSpaceProxy: Wrong call to Local Transaction. Using Actual SpaceProxy: " + JSpaceProxy.this +
					" | Expected LocalTransactionManager SpaceProxy: " + ltm.getProxy());

		// For GSServerTransaction the id is taken from getId(); for other transactions it is taken
		// from the txn.id field.
		if (txn instanceof GSServerTransaction)
			return ltm.checkActiveAndGetTimeLimt(((GSServerTransaction)txn).getId());
		else
			return ltm.checkActiveAndGetTimeLimt(txn.id);
	}
	
	/**
	 * Receives answers for this proxy's requests through the same table that the proxy fills in
	 * createAnswer.
	 */
	public static class Listener implements IJSpaceProxyListener {
		
		// The table to contain all the answers for the requests
		private transient Hashtable answerTable;

		public Listener(Hashtable answerTable) throws RemoteException {
			this.answerTable = answerTable;
		}

		// Answer arrived
		public boolean[] answerArrived(
				EntryPacket answeredPacket,
				int answerId,
				Exception exception)
			throws RemoteException {
					
			Object tempObj; 
			Integer key = Integer.valueOf(answerId);
			tempObj = answerTable.get(Integer.valueOf(answerId));
			// result[0] is set to true once the answer is delivered, and result[1] copies
			// m_CheckIfPendingAnswer. Both stay false when the answer is no longer in the table.
			boolean[] result = new boolean[2];
			// check if the answer objects already removed
			if (tempObj == null)
			{
				//The Answer has already been canceled
				return result;
			}
			//the answer object exists
			Answer answerObj = (Answer) tempObj;
			// get a lock on the object so we can update it
			synchronized (answerObj) {

				// The answer may have been removed between the unlocked get and taking the lock,
				// so the check is repeated while holding the answer's monitor.
				if(!answerTable.containsKey(key)){
					// check if the answer objects already removed					
					//The Answer has already been canceled
					return result;
				}

				//if we arrived here, then we may notify
				if (exception != null)
					answerObj.m_Exception = exception;
				else
					answerObj.m_EntryPacket = answeredPacket;

				// Mark this facet of the answer ready.
				result[0] = true;
				// Notify
				answerObj.notify();
				
				result[1] = answerObj.m_CheckIfPendingAnswer;
				return result;
			}
		}
				
	    public boolean isProxyAlive(int proxyId) throws RemoteException {
	    	// Looks up the given id in the answer table and returns true only while such an answer
	    	// is still registered.
	    	Answer answerObj = (Answer) answerTable.get(Integer.valueOf(proxyId));
			
			if (answerObj == null)
				return false;
			
			return true;
    }
	
		
	}

	// create a listener to the proxy
	public IJSpaceProxyListener createListener() {
		// only create the listener once for each proxy
		if(!_isListenerCreated){
			// The volatile flag lets later calls skip the lock. The null check under the lock
			// stops two threads from each creating a listener.
			synchronized(this){
				if (m_Listener == null) {
					try {
						m_Listener = new Listener(m_AnswerTable);						
						// A collocated proxy hands out the Listener object itself; otherwise
						// m_StubHandler exports it, and the exported object is what callers
						// receive.
						if (!m_IsCollocated)
							m_ListenerExportedObject = (IJSpaceProxyListener) m_StubHandler.exportObject(m_Listener);
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e.getMessage(),e);
					}
				}
			}
			_isListenerCreated = true;
		}

		if (m_IsCollocated)
			return m_Listener;
		else
			return m_ListenerExportedObject;
	}

	//creates a new answer for the proxy
	public Answer createAnswer() {
		Object tempObj = null;
		Answer answerObj = null;
		// the answer id is advanced under the proxy's lock
		synchronized (this) {
			// Ids start at 1 because m_AnswerId starts at 0. After Integer.MAX_VALUE the next id
			// wraps to Integer.MIN_VALUE.
			m_AnswerId++;
			answerObj = new Answer(m_AnswerId, m_DummyPacket);
		}
		// Registering the answer makes it reachable for Listener.answerArrived. An answer that is
		// missing from the table is treated there as canceled.
		m_AnswerTable.put(Integer.valueOf(answerObj.m_AnswerId), answerObj);

		return answerObj;
	}
	
	@Override
    public boolean equals(Object obj) {
        // Only another JSpaceProxy can be equal; the actual comparison is left to the superclass.
        if (obj instanceof JSpaceProxy) {
            return super.equals(obj);
        }
        return false; 
    }
	

}
