package com.torvelio.jca;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.ActionMaker;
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
 *  a ManagedConnection object representing connection to a specific
 * JavaSpace.
 */
public class GSManagedConnection
        implements ManagedConnection, LocalTransaction {
    private final long connectionId;

    /**
     * factory of this instance 
     */
    private final GSManagedConnectionFactory managedConnectionFactory;

    private TransactionManager transactionManager = null;

    private XAResource xaResource = null;

    private IJSpace space = null;

    /**
     * In milliseconds and read by begin(): 3600000 = 60 × 60 × 1000.
     */
    private Long transactionTimeout = new Long(3600000l);  // one hour default for tx timeout

    /**
     * set in connect() from the managed connection factory
     */
    private String javaSpaceURL = "";

    /**
     * used for reporting to J2EE container upon requests for meta data
     * about this Managed Connection
     */
    private ManagedConnectionMetaData metaData = new GSMetaData();

    /**
     * Synchronized, and copied by snapshotIterator before each event, so listeners may be added or
     * removed while events fire.
     */
    private Collection connectionEventListeners = Collections.synchronizedCollection(new LinkedList());

    /**
     * One transaction per managed connection, shared by all its handles; null means none is
     * active.
     */
    private Transaction.Created jiniTx = null;


    private static Logger logger = Logger.getLogger("com.mileren.jca");


    public GSManagedConnection(GSManagedConnectionFactory mgf, long connectionId)
            throws ResourceException {
        log("GSManagedConnection:constructor");
        this.managedConnectionFactory = mgf;
        // connect() reads managedConnectionFactory, so the factory must be assigned before this
        // call.
        connect();
        if (space == null)
            throw new ResourceException("Space lookup failed for: " + javaSpaceURL);
        this.connectionId = connectionId;
    }

    public void setTransactionTimeout(Long timeout) {
        transactionTimeout = timeout;
    }

    public Long getTransactionTimeout() {
        return transactionTimeout;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return null;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        connectionEventListeners.add(listener);
        log("addConnectionEventListener");
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        connectionEventListeners.remove(listener);
        log("removeConnectionEventListener");
    }

    public void associateConnection(Object connection) throws ResourceException {
        // Re-points the handle to this managed connection; its previous managed connection is not
        // notified.
        if (connection instanceof GSConnection)
            ((GSConnection) connection).setManagedConnection(this);
        else
            throw new ResourceException
                    ("Wrong connection type given to associateConnection!" + connection);
    }

    /**
     * this factory function provides the client access to the local transaction
     */
    public synchronized LocalTransaction
    getLocalTransaction() throws ResourceException {
        return this;
    }


    /**
     * This method is used by an Application Server to retrieve information about
     * the underlying Enterprise Information System. The ConnectionMetaData interface provides
     * information about the underlying Enterprise Information System like EIS product
     * name, EIS product version, UserName etc. The ConnectionMetaData instance provides
     * this information in an EIS specific way.
     */
    public ManagedConnectionMetaData getMetaData()
            throws ResourceException {
        return metaData;
    }

    /**
     * returns 1 dedicated XAResource associated with this managed connection.
     */
    public XAResource getXAResource()
            throws ResourceException {
        // Set only when connect() runs in local, non-distributed mode.
        if (xaResource == null)
            throw new ResourceException("XAResource Not Available!");
        else
            return xaResource;
    }

    /**
     * does nothing.
     */
    public void destroy() throws ResourceException {
        return;
    }

    /**
     * only logs the call.
     */
    public void cleanup() {
        log("cleanup");
    }

    /**
     * Creates a new connection handle for the underlying mc.
     * If the space does not answer a ping, the connection to it is re-established first.
     *
     * @param subject security subject
     * @param info    ConnectionRequestInfo for this request
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo info) {
        log("GSManagedConnection:getConnection() before space check");
        try {
            // A missing space or a RemoteException causes a reconnect. connect() logs its own
            // failures, so a handle is returned even if reconnecting fails. jiniTx is kept across
            // the reconnect.
            if (space == null)
                connect();
            else
                space.ping();
        } catch (RemoteException re) {
            log("GSManagedConnection: getConnection() recovery from failure.");

            connect();
        }
        log("GSManagedConnection:getConnection() after space check");


        GSConnection gsc = new GSConnection(this);


        log("Connection Created:" + gsc);

        return gsc;
    }

    /*
     * Commits the current Jini transaction, if any, and clears it.
     */
    public void commit() throws ResourceException {
        log("Try to commit");

        if (jiniTx == null)
            return;  // empty transaction - do nothing

        try {
            jiniTx.transaction.commit();
            log("commit OK!");

        } catch (UnknownTransactionException utx) {
            log("Commit error - unknown transaction: " + utx.getMessage());
            throw new ResourceException("Commit error: " + utx);
        }
        catch (Throwable e) {
            jiniTx = null;

            log("Commit error - " + e.getMessage());
            throw new ResourceException("Commit error: " + e);
        } finally {
            // Always cleared, so the next begin() starts a new transaction even after a failed
            // commit.
            jiniTx = null;
        }


    }

    /*
     * Aborts the current Jini transaction, if any, and clears it.
     */
    public void rollback() throws ResourceException {
        log("GSManagedConnection - rollback");
        if (jiniTx == null)
            return;  // empty transaction - do nothing
        try {
            jiniTx.transaction.abort();
            log("rollback OK!");

        } catch (UnknownTransactionException utx) {
            log("empty transaction - No need to rollback!");
            jiniTx = null;
        } catch (Exception e) {
            throw new ResourceException("Rollback error: " + e);
        } finally {
            // Cleared on every path, so a failed abort does not leave a stale transaction behind.
            jiniTx = null;
        }
    }

    /*
     * Starts a new Jini transaction with the transaction manager.
     */
    public void begin() throws ResourceException {
        // a transaction is already active - keep using it
        if (jiniTx != null)
            return;

        log(new StringBuffer().append("GSManagedConnection - begin ").append(this).toString());
        try {
            // The timeout is in milliseconds and comes from this instance, not from the factory.
            jiniTx = TransactionFactory.create(transactionManager, (getTransactionTimeout()).longValue());
        }
        catch (Exception e)
        {
            throw new ResourceException("Begin error: " + e);
        }
    }

    /**
     * Fires EventClosed notification to all registered listeners.
     *
     * @param conn the closed GSConnection
     */
    public void fireConnectionClosed(GSConnection conn) {

        log(new StringBuffer().append("connectionClosed:").append(conn).toString());
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        // add the closing connection handle as a source
        event.setConnectionHandle(conn);

        Iterator it = snapshotIterator(connectionEventListeners);
        while (it.hasNext()) {
            ((ConnectionEventListener)it.next()).connectionClosed(event);
        }
    }

    /**
     * Fires EventLocalTransactionStarted notification to all registered listeners.
     *
     * @param conn GSConnection whose TX has just started
     */
    public void fireLocalTransactionStarted(GSConnection conn) throws ResourceException {
        log("localTransactionStarted");
        // The transaction is started before the event, so listeners are notified only after
        // begin() succeeds; a failure throws and fires nothing. Commit and rollback follow the
        // same order.
        begin();
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);
        event.setConnectionHandle(conn);
        Iterator it = snapshotIterator(connectionEventListeners);
        while (it.hasNext()) {
            ((ConnectionEventListener)it.next()).localTransactionStarted(event);
        }
    }

    /**
     * Fires EventLocalTransactionCommitted notification to all registered listeners.
     *
     * @param conn GSConnection whose TX has just been committed
     */
    public void fireLocalTransactionCommitted(GSConnection conn) throws ResourceException {
        log("localTransactionCommitted");
        commit();
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
        event.setConnectionHandle(conn);
        Iterator it = snapshotIterator(connectionEventListeners);
        while (it.hasNext()) {
            ((ConnectionEventListener)it.next()).localTransactionCommitted(event);
        }
    }

    /**
     * Fires EventLocalTransactionRolledBack notification to all registered listeners.
     *
     * @param conn GSConnection whose TX has just been rolled back
     */
    public void fireLocalTransactionRolledBack(GSConnection conn) throws ResourceException {
        log("localTransactionRolledBack");

        rollback();
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
        event.setConnectionHandle(conn);
        Iterator it = snapshotIterator(connectionEventListeners);
        while (it.hasNext()) {
            ((ConnectionEventListener)it.next()).localTransactionRolledback(event);
        }
    }


    public void fireConnectionErrorOccurred(Exception ex) throws ResourceException {
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, ex);

        Iterator it = snapshotIterator(connectionEventListeners);
        while (it.hasNext()) {
            // The collection is untyped, so each element is checked. Anything that is not a
            // listener is logged at SEVERE and skipped.
            Object lst = it.next();
            if (lst instanceof ConnectionEventListener) {
                ((ConnectionEventListener)lst).connectionErrorOccurred(event);
            } else {
                if (logger.isLoggable(Level.SEVERE))
                    logger.severe("GSManagedConnection.connectionErrorOccurred(): " + lst);
            }
        }
    }

    /**
     * get the Jini transaction object for this space.
     * currently, only a single transaction by space per connection is supported.
     *
     * @return Transaction.Created fot this transaction.
     */

    public Transaction.Created getJiniTx() {
        return jiniTx;
    }

    public void setJiniTx(Transaction.Created tx) {
        jiniTx = tx;
    }

    public IJSpace getSpace() {
        return space;
    }

    public void setSpace(IJSpace space) {
        this.space = space;
    }

    /**
     * logs the message at FINE level, prefixed with the current thread name.
     */
    public static void log(String msg) {


        // The check avoids building the message when FINE is disabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(Thread.currentThread().getName() + " : " + "GSJCA:" + msg);
        }
    }

    public String getJavaSpaceURL() {
        return javaSpaceURL;
    }

    public GSManagedConnectionFactory getGSManagedConnectionFactory() {
        return this.managedConnectionFactory;
    }

    /**
     * @return Iterator to inspect a snapshot copy of the collection.
     */
    private Iterator snapshotIterator(Collection col) {
        // The LinkedList constructor copies through the synchronized collection's toArray, so the
        // copy is taken under its lock.
        return new LinkedList(col).iterator();
    }

    /**
     * Initiates a service connection. Establishes a connection based on
     * the paramters supplied by the managed connection factory to a service.
     * This method is called when this ManagedConnection object is created.
     */
    public void connect() {
        javaSpaceURL = managedConnectionFactory.getJavaSpaceURL();
        boolean isDistributedTx = managedConnectionFactory.getDistributedTransaction();
        try {
          
            space = (IJSpace) SpaceFinder.find(javaSpaceURL);
            // A null or blank user name means no security context. With a user name set, the
            // password must be non-null, or the failure ends up in the catch below.
            if ((managedConnectionFactory.getUserName() != null) && (managedConnectionFactory.getUserName().trim().length() > 0))
                space.setSecurityContext(new SecurityContext(managedConnectionFactory.getUserName().trim(),managedConnectionFactory.getUserPassword().trim()));
            
            if (isDistributedTx) {
              String dxtUnicastHost = managedConnectionFactory.getDtxUnicastLookupHost();
              String dtxServiceName = managedConnectionFactory.getDtxServiceName();
              String dtxLookupGroups = managedConnectionFactory.getDtxLookupGroups();
              // A null or empty group list falls back to "public".
              if( dtxLookupGroups == null || dtxLookupGroups.equals("")){
                 dtxLookupGroups = "public"; 
              }
              // timeout used for the transaction manager lookup
              Long transactionTimeout = managedConnectionFactory.getTransactionTimeout();

              Class[] tmClass = new Class[] {TransactionManager.class};
              transactionManager = (TransactionManager)
                      LookupFinder.find(dtxServiceName,
                      tmClass,
                      null,
                      dxtUnicastHost,
                      dtxLookupGroups,
                      transactionTimeout.longValue(),
                      null);

              log("Created Distributed Transaction OK!");

            }
            else {
                // In local mode the transaction manager is bound to this space, and only this
                // branch creates the XAResource.
                transactionManager = LocalTransactionManager.getInstance(space);
                ActionMaker am = null;
                // Passed only when the space proxy implements ActionMaker; otherwise null.
                if (space instanceof ActionMaker){
                    am = (ActionMaker)space;
                }
                xaResource = new XAResourceJCAImpl((LocalTransactionManager) transactionManager,this,am);

                log("Created Local Transaction OK!");
            }
        } catch (Exception ex) {
            // Failures are logged, not thrown: the constructor refuses a connection whose space
            // was not found, and begin() reports a missing transactionManager.
            log("ERROR CREATION TX:" + ex.getMessage());

            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
