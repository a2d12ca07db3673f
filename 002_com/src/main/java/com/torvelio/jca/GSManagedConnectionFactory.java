package com.torvelio.jca;

import com.torvelio.support.LogConfigLoader;
import com.torvelio.kernel.time.SystemTime;

import java.io.PrintWriter;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * This class is the JavaSpace ManagedConnectionFactory
 */
public class GSManagedConnectionFactory implements ManagedConnectionFactory {
    /**
     * Defaults until the container calls the setters after construction.
     */
    private String JavaSpaceURL = "jini://localhost/*/JavaSpaces";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms. Each managed connection receives it as its timeout.
     */
    private long leaseTimeout = 60 * 60 * 1000L; // 1 Hour
    /**
     * Read by GSManagedConnection.init and passed to the distributed transaction manager lookup.
     */
    private Long transactionTimeout = new Long(60 * 60 * 1000L);
    private String dtxunicastlookuphost = "localhost";
    private Boolean distributedTransaction = Boolean.FALSE;
    private String dtxServiceName = "TransactionManager";
    /**
     * Null is replaced by "public" when the lookup is made.
     */
    private String dtxLookupGroups = null;
    /**
     * Sole basis of equals and hashCode. It is fixed at construction, and setters never change it.
     */
    public int magic;

    /**
     * Shared by all factories and incremented once per constructor call.
     */
    private static int nextSerial = 1;
    private String userName = null;
    private String userPassword = null;

    /**
     * The constructor is invoked by the container automatically.
     *
     * @throws ResourceException
     */
    public GSManagedConnectionFactory() throws ResourceException {
        magic =
                (new StringBuffer()
                        .append(SystemTime.timeMillis())
                        .append(this.getJavaSpaceURL())
                        .append(getNextSerial()).toString().hashCode());
    }


    /**
     * Print all managed factory properties.
     */
    private void getInfo() {
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() ------------------------------------");
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() JavaSpaceURL: " + this.getJavaSpaceURL());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() DistributedTransaction: " + this.getDistributedTransaction());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() LookupGroups: " + this.getDtxLookupGroups());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() ServiceName: " + this.getDtxServiceName());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() UnicastLookupHost: " + this.getDtxUnicastLookupHost());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() LeaseTimeout: " + this.getLeaseTimeout());
        GSManagedConnection.log("GSManagedConnectionFactory:getInfo() ------------------------------------");
    }

    /**
     * The method sets JavaSpace URL
     *
     * @param name - the URL
     */
    public void setJavaSpaceURL(String name) {
        this.JavaSpaceURL = name;
    }


    /**
     * The method returns JavaSpace URL
     *
     * @return URL
     */
    public String getJavaSpaceURL() {
        return this.JavaSpaceURL;
    }


    /**
     * The method sets Distributed Transaction lookup groups
     *
     * @param name - the lookup groups
     */
    public void setDtxLookupGroups(String name) {
        this.dtxLookupGroups = name;
    }


    /**
     * The method returns Distributed Transaction lookup groups
     *
     * @return lookup groups
     */
    public String getDtxLookupGroups() {
        return this.dtxLookupGroups;
    }


    /**
     * The method sets Distributed Transaction Service Name
     *
     * @param name - the service name
     */
    public void setDtxServiceName(String name) {
        this.dtxServiceName = name;
    }


    /**
     * The method returns Distributed Transaction Service Name
     *
     * @return service name
     */
    public String getDtxServiceName() {
        return this.dtxServiceName;
    }


    /**
     * The method sets Distributed Transaction Unicast Lookup Host
     *
     * @param name - the host name
     */
    public void setDtxUnicastLookupHost(String name) {
        this.dtxunicastlookuphost = name;
    }


    /**
     * The method returns Distributed Transaction Unicast Lookup host name
     *
     * @return host name
     */
    public String getDtxUnicastLookupHost() {
        return this.dtxunicastlookuphost;
    }


    /**
     * The method sets Distributed Transaction
     *
     * @param value - Boolean value
     */
    public void setDistributedTransaction(Boolean value) {
        this.distributedTransaction = value;
    }


    /**
     * The method returns Distributed Transaction
     *
     * @return Boolean value
     */
    public Boolean getDistributedTransaction() {
        return this.distributedTransaction;
    }


    /**
     * The method sets Jini Distributed Transaction Timeout
     *
     * @param txTimeout - Long value
     */
    public void setTransactionTimeout(Long txTimeout) {
        this.transactionTimeout = txTimeout;
    }


    /**
     * The method returns Jini Distributed Transaction Timeout
     *
     * @return Long value
     */
    public Long getTransactionTimeout() {
        return this.transactionTimeout;
    }


    /**
     * The method sets lease Timeout
     *
     * @param leaseTimeout - long value
     */
    public void setLeaseTimeout(long leaseTimeout) {
        this.leaseTimeout = leaseTimeout;
    }


    /**
     * The method returns lease Timeout
     *
     * @return lease timeout
     */
    public long getLeaseTimeout() {
        return this.leaseTimeout;
    }


    /**
     * The method is used by the client to request a connection factory.
     * This method is not implemented.
     *
     * @throws ResourceException
     */
    public Object createConnectionFactory() throws ResourceException {
        GSManagedConnection.log("GSManagedConnectionFactory:createConnectionFactory()  Not yet implemented");

        // Only the ConnectionManager overload can produce a factory; this one always throws.
        throw new ResourceException("Not yet implemented");
    }


    /**
     * The method is used to request a connection factory.
     *
     * @param cm - ConnectionManager instance
     * @throws ResourceException
     */
    public Object createConnectionFactory(ConnectionManager cm) throws ResourceException {
        GSManagedConnection.log("GSManagedConnectionFactory:createConnectionFactory(ConnectionManager cm)");

        return new GSConnectionFactory(this, cm);
    }


    /**
     * The method is used by the container to request its SPI based practice
     * of a ManagedConnection
     *
     * @param subject - a security instance
     * @param cri     - a ConnectionRequestInfo instance
     * @throws ResourceException
     */
    public ManagedConnection createManagedConnection(
            Subject subject,
            ConnectionRequestInfo cri)
            throws ResourceException {
        LogConfigLoader.getInstance();
        // A new managed connection is made on every call; subject and cri are not used.
        ManagedConnection mc = new GSManagedConnection(this, leaseTimeout);

        this.getInfo();

        return mc;
    }


    /**
     * The method returns the print writer for logging
     *
     * @return null
     */
    public PrintWriter getLogWriter() throws ResourceException {
        return null;
    }


    /**
     * The method returns Managed Connection
     *
     * @param set     - Set instance
     * @param subject - a security instance
     * @param cri     - a ConnectionRequestInfo instance
     * @return ManagedConnection
     */
    public ManagedConnection matchManagedConnections(
            Set set,
            Subject subject,
            ConnectionRequestInfo cri)
            throws ResourceException {
        // Returning null tells the container that nothing matched, so it creates a new connection.
        if (set.isEmpty())
            return null;

        // The first candidate is taken without checking subject or cri.
        return (ManagedConnection) set.iterator().next();
    }


    /**
     * The  method sets Log Writer
     */
    public void setLogWriter(PrintWriter writer)
            throws ResourceException {
    }

    /**
     * The  method returns the magic number of this factory
     *
     * @return magic number
     */
    public int hashCode() {
        GSManagedConnection.log("------------- hashCode:" + magic);
        // Consistent with equals, since both use only magic.
        return magic;
    }

    public boolean equals(Object other) {
        GSManagedConnection.log("GSManagedConnectionFactory:equals() " + magic);
        if (other instanceof GSManagedConnectionFactory) {
            GSManagedConnectionFactory temp = (GSManagedConnectionFactory) other;
            // Two factories with identical properties are still unequal, because their magic
            // values differ.
            return temp.magic == this.magic;
        } else
            return false;
    }


    /**
     * Synchronized so that concurrent constructors get distinct serials.
     */
    static synchronized int getNextSerial() {
        return nextSerial++;
    }

	/**
	 * A non-blank name makes init set a security context, which then also needs the password.
	 */
	public String getUserName() {
		return this.userName;
	}

	public void setUserName( String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setUserPassword( String userPassword) {
		this.userPassword = userPassword;
	}
}
