package com.torvelio.jca;

import com.torvelio.support.LogConfigLoader;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.LookupFinder;
import com.torvelio.core.client.SpaceFinder;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;

/**
 * This class holds all the information and controls the behavior of the
 * Connection that we get from the ContainerManager or the ApplicationServer
 */
public class GSManagedConnection implements ManagedConnection, LocalTransaction {

    private final long leaseTimeout;
    private final GSManagedConnectionFactory mcf;

    private TransactionManager transactionManager = null;
    private XAResource xaResource = null;

    private IJSpace space = null;

    /**
     * Lease length in milliseconds for transactions created by begin. 3600 * 1000 = 3,600,000 ms,
     * one hour.
     */
    private Long TransactionTimeout = Long.valueOf(3600 * 1000);
    private String JavaSpaceURL = "";
    private ManagedConnectionMetaData gmetadata = new GSMetaData();

    /**
     * Dispatch never iterates this collection directly. Each event walks a copy from
     * getclonedCollectionIterator, so listeners may be added or removed while callbacks run.
     */
    private Collection<ConnectionEventListener> _listeners =  Collections.synchronizedCollection(new LinkedList<ConnectionEventListener>());

    /**
     * Null means no transaction is open. begin only creates one when this is null, and commit and
     * rollback reset it to null on every outcome.
     */
    private Transaction.Created jiniTx = null;
    /**
     * Created lazily by log(). The constructor calls log before anything else, so other instance
     * methods may use it directly.
     */
    private static Logger _logger;

    /**
     * The method for creating a managed connection
     *
     * @param mcf - a ManagedConnectionFactory instance
     */
    public GSManagedConnection(GSManagedConnectionFactory mcf, long leaseTimeout) throws ResourceException {
        log("GSManagedConnection:constructor(), the GSManagedConnectionFactory is: " + mcf);
        this.mcf = mcf;
        init();
        if (space == null)
            throw new ResourceException("Space lookup failed for: " + JavaSpaceURL);
        this.leaseTimeout = leaseTimeout ;
    }


    /**
     * The method sets Transaction Timeout
     *
     * @param txTimeout - Long value
     */
    public void setTransactionTimeout(Long txTimeout) {
        log("GSManagedConnection:setTransactionTimeout() the txTimeout is: " + txTimeout);

        this.TransactionTimeout = txTimeout;
    }


    /**
     * The method returns Transaction Timeout
     *
     * @return Long value
     */
    public Long getTransactionTimeout() {
        log("GSManagedConnection:getTransactionTimeout() the TransactionTimeout is: " + TransactionTimeout);
        return TransactionTimeout;
    }


    /**
     * The method returns Transaction Manager
     *
     * @return TransactionManager instance
     */
    public TransactionManager getTransactionManager() {
        log("GSManagedConnection:getTransactionManager() the transactionManager is: " + transactionManager);
        return this.transactionManager;
    }


    /**
     * The method returns  print writer
     *
     * @return null
     */
    public PrintWriter getLogWriter()
            throws ResourceException {
        return null;
    }

    /**
     * The method sets Log Writer
     */
    public void setLogWriter(PrintWriter writer)
            throws ResourceException {
    }


    /**
     *
     * The method adds new ConnectionEventListener instance
     */
    public void addConnectionEventListener(ConnectionEventListener cel) {
        log("GSManagedConnection:addConnectionEventListener(), the ConnectionEventListener: " + cel);

        _listeners.add(cel);
    }


    /**
     *
     * The method removes ConnectionEventListener instance
     */
    public void removeConnectionEventListener(ConnectionEventListener cel) {
        log("GSManagedConnection:removeConnectionEventListener(), the ConnectionEventListener: " + cel);

        _listeners.remove(cel);
    }


    /**
     * The method associate Connection
     *
     * @param c - JavaSpace Connection
     */
    public void associateConnection(Object c) throws ResourceException {
        // Only GSConnection handles are accepted. The handle is re-pointed at this managed
        // connection.
        if (c instanceof GSConnection) {
            ((GSConnection) c).setManagedConnection(this);
        } else {
            throw new ResourceException("Wrong connection type given to associateConnection!" + c);
        }
    }


    /**
     *
     * The method returns local transaction instance
     *
     * @return LocalTransaction instance
     */
    public synchronized LocalTransaction getLocalTransaction()
            throws ResourceException {
        // This object is its own LocalTransaction, so the container's begin, commit and rollback
        // share the same jiniTx as the connection handles.
        log("GSManagedConnection:getLocalTransaction() the localTransaction is: " + this);

        return this;
    }


    /**
     *
     * The method returns meta data instance
     *
     * @return ManagedConnectionMetaData instance
     */
    public ManagedConnectionMetaData getMetaData()
            throws ResourceException {

        return this.gmetadata;
    }


    /**
     *
     * The method returns XAResource instance , if XAResource instance was created
     *
     * @return XAResource instance
     */
    public XAResource getXAResource()
            throws ResourceException {
        log("GSManagedConnection:getXAResource() the xaResource is: " + xaResource);

        // Only non-distributed init sets xaResource. In distributed mode, or when init failed
        // before that point, this throws.
        if (xaResource == null)
            throw new ResourceException("XAResource Not Available!");
        return xaResource;
    }

    /**
     * The method does nothing.
     *
     * @throws ResourceException
     */
    public void destroy() throws ResourceException {

    }

    /**
     * The method only logs the call.
     */
    public void cleanup() {
        log("GSManagedConnection:cleanup()");

    }

    

    /**
     * The method returns new MileRen Connection to the Container and sets
     * callback for this Connection
     *
     * @param subject - a subject instance
     * @param cri     - ConnectionRequestInfo instance
     * @return GSConnection new MileRen Connection to the Container
     */
    public Object getConnection(Subject subject,
                                ConnectionRequestInfo cri) {
        log("GSManagedConnection:getConnection(), the subject: " + subject + ", the ConnectionRequestInfo:" + cri);
        try {
            // A missing space or a RemoteException from the ping re-runs init to look up the space
            // again. A handle is returned either way, because init logs its errors instead of
            // throwing them.
            if (this.space == null)
                init();
            else
                this.space.ping();
        } catch (RemoteException re) {
            log("GSManagedConnection:getConnection() recovery from failure.");
            init();
        }
        log("GSManagedConnection:getConnection() after space check");
        GSConnection c = new GSConnection(this);
        log("GSManagedConnection:getConnection() Connection Created:" + c);
        return c;
    }

    /**
     * The method commits local transaction
     *
     * @throws ResourceException
     */
    public void commit()
            throws ResourceException {
        // Calling commit with no open transaction is a no-op.
        if (jiniTx == null)
            return;
        try {
            log("GSManagedConnection:commit() try to commit with: " + jiniTx.lease);
            jiniTx.transaction.commit();
            log("GSManagedConnection:commit() commit pass OK!");
        } catch (UnknownTransactionException e1) {
            log("GSManagedConnection:commit() commit error - unknown transaction: " + e1.getMessage());
            throw new ResourceException("Commit error: " + e1);
        } catch (Throwable e) {
            jiniTx = null;
            log("GSManagedConnection:commit() commit error - " + e.getMessage());
            throw new ResourceException("Commit error: " + e);
        } finally {
        	// Cleared on success and on failure, so the next begin always creates a new
        	// transaction.
        	jiniTx =null;
        }
    }


    /**
     * The method rollbacks local transaction
     *
     * @throws ResourceException
     */
    public void rollback()
            throws ResourceException {
        log("GSManagedConnection:rollback()");
        // Calling rollback with no open transaction is a no-op.
        if (jiniTx == null)
            return;
        try {
            jiniTx.transaction.abort();
            log("GSManagedConnection:rollback() the rollback pass OK");
        } catch (UnknownTransactionException e1) {
            log("empty transaction - No need to rollback!");
            jiniTx = null;
            return;
        } catch (Exception e) {
            throw new ResourceException("Rollback error: " + e);
        }
        finally{
        	// Cleared on every path, matching commit.
        	jiniTx = null;
        }
    }


    /**
     * The method begins local transaction
     *
     * @throws ResourceException
     */
    public void begin()
            throws ResourceException {
        log("GSManagedConnection:begin()");
        // Repeated begin calls reuse the open transaction instead of nesting a new one.
        if (jiniTx != null)
            return;

        try {
            // The lease is the current transaction timeout in milliseconds. Any failure, such as a
            // manager that was never found, surfaces as ResourceException.
            this.jiniTx = TransactionFactory.create(transactionManager, getTransactionTimeout());
        } catch (Exception e) {
            throw new ResourceException("Begin error: " + e);
        }
    }


	/**
	 * Close the connection;
	 *
	 * @param conn
	 *            - GSConnection instance
	 */
	void connectionClosed(GSConnection conn) {
		log("GSManagedConnection:connectionClosed() the connection is: " + conn);

		// Carries the closed handle so listeners can tell which handle on this managed connection
		// was released.
		ConnectionEvent evt = new ConnectionEvent(this,
				ConnectionEvent.CONNECTION_CLOSED);
		evt.setConnectionHandle(conn);
		Iterator i = getclonedCollectionIterator(_listeners);
		while (i.hasNext()) {
			ConnectionEventListener listener = (ConnectionEventListener) i
					.next();
			listener.connectionClosed(evt);
		}
	}

    void localTransactionStarted(GSConnection c) throws ResourceException {
        log("GSManagedConnection:localTransactionStarted(), the GSConnection: " + c);

        // begin runs before listeners are told, so if it throws, no start event is sent.
        begin();
        ConnectionEvent ce = new ConnectionEvent
                (this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);
        ce.setConnectionHandle(c);

		Iterator i = getclonedCollectionIterator(_listeners);
		while (i.hasNext())
			((ConnectionEventListener) i.next()).localTransactionStarted(ce);
    }


    /**
     * Send commit event to all connection listeners
     *
     * @param c - GSConnection instance
     */
    void localTransactionCommitted(GSConnection c) throws ResourceException {
        log("GSManagedConnection:localTransactionCommitted()");

        // The commit happens first; a failing commit throws before the committed event is sent.
        commit();
        ConnectionEvent
                ce = new
                ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
        ce.setConnectionHandle(c);

        Iterator i = getclonedCollectionIterator(_listeners);
        while (i.hasNext())
            ((ConnectionEventListener) i.next()).localTransactionCommitted(ce);

    }


    /**
     * Send rollback event to all connection listeners
     *
     * @param c - GSConnection instance
     */
    void localTransactionRolledBack(GSConnection c) throws ResourceException {
        log("GSManagedConnection:localTransactionRolledBack");

        // The rollback happens first; a failing rollback throws before the rolled-back event is
        // sent.
        rollback();

        ConnectionEvent
                ce = new ConnectionEvent
                (this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
        ce.setConnectionHandle(c);
        
        Iterator i = getclonedCollectionIterator(_listeners);
        while (i.hasNext())
            ((ConnectionEventListener) i.next()).localTransactionRolledback(ce);
    }


    /**
     * Send error event to all connection listeners
     *
     * @param e - Exception instance to send
     */
    void connectionErrorOccurred(Exception e) throws ResourceException {

        // The exception travels inside the event to every listener.
        ConnectionEvent
                ce = new ConnectionEvent(this,
                ConnectionEvent.CONNECTION_ERROR_OCCURRED, e);

		Iterator i = getclonedCollectionIterator(_listeners);
        while (i.hasNext()) {
            Object obj = i.next();
            // entries that are not listeners are only logged
            if(obj instanceof ConnectionEventListener) {
                ((ConnectionEventListener) obj).connectionErrorOccurred(ce);
            }
            else {
                if(_logger.isLoggable(Level.SEVERE))
                    _logger.severe("GSManagedConnection.connectionErrorOccurred(): " + obj);
            }
        }
    }


    /**
     * Get the current Jini transaction
     *
     * @return Transaction.Created instance
     */
    public Transaction.Created getJiniTx() {
        return jiniTx;
    }


    /**
     * Set the current Jini transaction
     *
     * @param jiniTx - Transaction.Created instance to set
     */
    public void setJiniTx(Transaction.Created jiniTx) {
        // Replaces the open transaction. While it is non-null, begin will not create another.
        this.jiniTx = jiniTx;
    }


    /**
     * Get IJSpace Service instance
     *
     * @return IJSpace
     */
    public IJSpace getSpace() {
        return space;
    }


    /**
     * Set IJSpace Service instance
     *
     * @param space - IJSpace instance to set
     */
    public void setSpace(IJSpace space) {
        this.space = space;
    }


    /**
     * Log message
     *
     * @param message - message to log
     */
    static public void log(String message) {

        // Not synchronized. Racing threads both ask for the same named logger, so the field ends
        // up with the same value.
        if (_logger == null) {
            LogConfigLoader.getInstance();
            _logger = Logger.getLogger("com.mileren.jca");
        }
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(Thread.currentThread().getName() + " : GSJCA:" + message);
    }

    /**
     * Get JavaSpace URL
     *
     * @return JavaSpace URL
     */
    public String getJavaSpaceURL() {
        return JavaSpaceURL;
    }


    public GSManagedConnectionFactory getGSManagedConnectionFactory() {
        return this.mcf;
    }

    
    /**
     * Copying a synchronized collection through the LinkedList constructor takes the collection's
     * lock once. Callbacks then run without that lock and cannot break the iteration.
     */
    private Iterator getclonedCollectionIterator(Collection<ConnectionEventListener> collection) {
	final LinkedList<ConnectionEventListener> clone = new LinkedList<ConnectionEventListener>(collection);
	return clone.iterator();
    }

    /**
     * Initiate connection to the space.
     */
    void init() {
        LogConfigLoader.getInstance();
        log("GSManagedConnection:init()");

        // The URL is read from the factory on every init, so a recovery lookup uses the factory's
        // current setting.
        JavaSpaceURL = mcf.getJavaSpaceURL();
        // The factory flag must be non-null; this unboxing sits outside the try.
        boolean isDT = mcf.getDistributedTransaction().booleanValue();
        
        try {
            space = (IJSpace) SpaceFinder.find(JavaSpaceURL);

            // A security context is set only for a non-blank user name, and the password must then
            // be non-null because it is trimmed.
            if(mcf.getUserName() != null && mcf.getUserName().trim().length() > 0)
                space.setSecurityContext(new SecurityContext(mcf.getUserName().trim(), mcf.getUserPassword().trim()));
            
            if (isDT) {
                log("GSManagedConnection:init() is Distributed Transaction");

                String jiniunicastlookuphost = mcf.getDtxUnicastLookupHost();
                String jiniservicename = mcf.getDtxServiceName();
                String jinilookupgroups = mcf.getDtxLookupGroups();

                // Null or empty lookup groups fall back to "public".
                if (jinilookupgroups == null || jinilookupgroups.equals("")) jinilookupgroups = "public";

                // Must be non-null, because it is unboxed when passed to LookupFinder.find.
                Long jiniTxLeaseTimeout = mcf.getTransactionTimeout();

                transactionManager = (TransactionManager) LookupFinder.find(jiniservicename,
                        new Class[] {TransactionManager.class}, 
                        null, jiniunicastlookuphost, jinilookupgroups,
                        jiniTxLeaseTimeout.longValue(), null);


                log("GSManagedConnection:init() Created Distributed Transaction OK!");

            } else {
                // Local mode binds the manager to this space and wraps it in an XA resource.
                // Distributed mode leaves xaResource as it was.
                transactionManager = LocalTransactionManager.getInstance(space);

                log("GSManagedConnection:init() Created Local Transaction OK!");

                xaResource = new XAResourceJCAImpl((LocalTransactionManager) transactionManager, this, space);

                log("GSManagedConnection:init() Created XAResourceJCAImpl xaResource: " + xaResource);
            }
        }
        catch (Exception ex) {
            log("ERROR CREATION TX:" + ex.getMessage());
            if(_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }
}
