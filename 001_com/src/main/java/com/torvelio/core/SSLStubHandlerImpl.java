package com.torvelio.core;

import com.torvelio.kernel.log.JProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * It Provides the SSL socket based implementation of stub handler.
 *
 */
public class SSLStubHandlerImpl
    implements IStubHandler
{
    /**
     * Fixed so a serialized handler can be read on the client. The transient factory fields are
     * not sent and arrive as null.
     */
    private static final long serialVersionUID = 3835153952172815926L;
    /**
     * client socket factory we use for client-stub.
     */
    public transient RMISSLClientSocketFactory m_Csf;
    /**
     * server socket factory we use for server-stub.
     */
    public transient RMISSLServerSocketFactory m_Ssf;
    /**
     * An SSLSocketFactory instance for creating SSL socket.
     */
    public transient SSLSocketFactory m_factory;


    /**
     * An SSLServerSocketFactory instance for creating SSL server socket.
     */
    public transient SSLServerSocketFactory m_serverFactory;
    /**
     * The stub handler is managed per space
     */
    private String m_SpaceName;
    private String m_Ssl_Protocol_Name;

    /**
     * The key store type of the ssl protocol.
     */
    private String m_Ssl_Keystore_Type;

    /**
     * The key managment method that going to be used.
     */
    private String m_Ssl_KeyManagment_Method;

    /**
     * The key store that going to be used to hold ssl certificates.
     */
    private String m_Ssl_KeyStore;

    /**
     * The trust store that going to be used to hold ssl certificates.
     */
    private String m_Ssl_TrustStore;

    /**
     * The password for accessing information in the key store. The password is
     * also used for initialising the key manager.
     */
    private transient String m_Ssl_Password;

    /**
     * A server side port.
     */
    private int m_SpacePort;

    /**
     * A client side port.
     */
    private int m_ClientPort;

    /**
     * a flag standing for server side
     */
    private boolean _isServerSide = true;
    /**
     * Static, so it is never serialized with the handler.
     */
    private static Logger _logger = Logger.getLogger("com.mileren.core.common");

    /**
     * Creates a new stub handler.
     */
    public SSLStubHandlerImpl()
    {
    }


    /**
     * To be called at system start up.
     *
     * @param uniqueName space name
     */
    public void init(String uniqueName)
    {
        m_SpaceName = uniqueName;
        /* get the port for the server and the client */
        String srvport = JProperties.getSpaceProperty(uniqueName, "lrmi-stub-handler.server-port",
                "0");
        // A non-numeric value throws NumberFormatException. The default 0 lets RMI pick any free
        // port.
        m_SpacePort = Integer.parseInt(srvport);
        String clntport =
            JProperties.getSpaceProperty(uniqueName, "lrmi-stub-handler.client-port", "0");
        m_ClientPort = Integer.parseInt(clntport);
        m_Ssl_Protocol_Name =
            JProperties.getSpaceProperty(uniqueName, "ssl-stub-handler.protocol-name", "TLS");
        m_Ssl_Keystore_Type =
            JProperties.getSpaceProperty(uniqueName, "ssl-stub-handler.keystore-type", "JKS");
        m_Ssl_KeyManagment_Method =
            JProperties.getSpaceProperty(uniqueName, "ssl-stub-handler.key-managment-method",
                "SunX509");
        m_Ssl_KeyStore =
            JProperties.getSpaceProperty(uniqueName, "ssl-stub-handler.keystore", null);

        m_Ssl_TrustStore = JProperties.getSpaceProperty(uniqueName,
                "ssl-stub-handler.truststore", null);

        // Must run after m_Ssl_TrustStore is read, which is null when the space configures none.
        setTrustStore();

        // get the password from space config. NOTE that it is possible to pass another password
        // throgh system property 
        m_Ssl_Password = System.getProperty("com.gs.security.ssl.password");
        // A password given as a system property overrides the space configuration.
        if (m_Ssl_Password == null) //no password was set as system property
        {
            m_Ssl_Password = JProperties.getSpaceProperty(uniqueName,
                    "ssl-stub-handler.password", null);
        }

    }


    public String getProtocolName()
    {
        return m_Ssl_Protocol_Name;
    }

    /**
     * set alternate truststore, if provided
     */
    private void setTrustStore()
    {
        // check if truststore was pre-configured by code and override
        // space properties
        String preconfig = System.getProperty("javax.net.ssl.trustStore");
        // This property is JVM-wide. It is set only when unset or empty, so a trust store already
        // configured in the process is kept, and only when the space configures a trust store.
        if ((preconfig == null || preconfig.equals("")) && m_Ssl_TrustStore != null) {
            // no pre-configred truststore. use truststore from space config
            System.setProperty("javax.net.ssl.trustStore", m_Ssl_TrustStore);
        }
    }


    /**
     * Registers <code>obj</code> as a remotely accessible object.
     * <code>exportObject</code> is similar to <code> UnicastRemoteObject.export
     * </code> in that it creates a remote object accessible remotely.
     *
     * @param obj the object to be exported.
     * @return the stub corresponding to <code>obj</code>.
     * @throws RemoteException If exporting the remote object failed.
     */
    synchronized public Remote exportObject(Remote obj)
        throws RemoteException
    {
        // Server side exports with the SSL factories on the server port. A deserialized
        // (client-side) handler exports plainly on the client port, without SSL.
        if (_isServerSide) {
            // Both factories are created together, once. The method is synchronized, so concurrent
            // exports share one pair.
            if (m_Csf == null || m_Ssf == null) {
                m_Csf = new RMISSLClientSocketFactory();
                m_Ssf = new RMISSLServerSocketFactory();
            }
            try {
                // An object that is already exported yields its existing stub.
                // NoSuchObjectException means it is not exported yet, so it is exported now, never
                // twice.
                return RemoteObject.toStub(obj);
            }
            catch (NoSuchObjectException ex) {
                return UnicastRemoteObject.exportObject(obj, m_SpacePort, m_Csf, m_Ssf);
            }

        }
        else
            return UnicastRemoteObject.exportObject(obj, m_ClientPort);
    }

    /**
     * Unrgisters a previously registered remote object. <code>unexportObject
     * </code> is similar to <code> UnicastRemoteObject.unexportObject</code>.
     *
     * @param obj   the object to unregisted
     * @param force whether to unregister it forcefuly - if the object has
     *              pending connections.
     * @throws NoSuchObjectException If <code>obj</code> is not registered
     *                               with this handler.
     * @throws RemoteException
     * @see UnicastRemoteObject#unexportObject(Remote, boolean)
     */
    public void unexportObject(Remote obj, boolean force)
        throws RemoteException
    {
        // Throws NoSuchObjectException if obj was never exported.
        UnicastRemoteObject.unexportObject(obj, force);
    }

    /**
     * Determines whether given object is a stub of this handler.
     *
     * @param obj the object to test.
     * @return <code>true</code> if <code>obj</code> is an instance of <code>
     *         RemoteStub</code>.
     * @see RemoteStub
     */
    public boolean isStub(Remote obj)
    {
        return obj instanceof RemoteStub;
    }

    /**
     * Creates SSL secured server sockets; the underlying factory is created
     * lazily on first use.
     */
    private class RMISSLServerSocketFactory
        implements RMIServerSocketFactory, Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * As an inner class it holds its enclosing handler. Serializing the factory therefore
         * serializes the handler too, which runs readObject on the receiver.
         */
        private RMISSLServerSocketFactory()
        {
        }

        /**
         * Creates an instance of SSL server socket.
         *
         * @param port the server port number
         * @throws IOException
         */
        public ServerSocket createServerSocket(int port)
            throws IOException
        {
            // Built on first use and cached in the handler's transient field. A later call reuses
            // it.
            if (m_serverFactory == null) {
                try {
                    // The same password both opens the key store and unlocks its keys.
                    char[] passphrase = m_Ssl_Password.toCharArray();
                    SSLContext ctx = SSLContext.getInstance(m_Ssl_Protocol_Name);
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(m_Ssl_KeyManagment_Method);
                    KeyStore ks = KeyStore.getInstance(m_Ssl_Keystore_Type);
                    ks.load(new FileInputStream(m_Ssl_KeyStore), passphrase);
                    kmf.init(ks, passphrase);
                    // Null trust managers and random source make the context use the defaults.
                    ctx.init(kmf.getKeyManagers(), null, null);
                    m_serverFactory = ctx.getServerSocketFactory();
                }
                catch (Exception e) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, "RMISSLServerSocketFactory failed to initialize " + e.toString(), e);
                    // createServerSocket may only throw IOException, so any failure is wrapped
                    // with its cause kept.
                    IOException ioex = new IOException(e.getMessage());
                    ioex.initCause(e);
                    throw ioex;
                }
            }
            return (SSLServerSocket) m_serverFactory.createServerSocket(port);
        }
    }

    /**
     * Creates SSL secured client sockets using the default SSL socket factory.
     */
    private class RMISSLClientSocketFactory
        implements RMIClientSocketFactory, Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Also inner, so a stub carrying this factory brings the handler to the client.
         */
        private RMISSLClientSocketFactory()
        {
        }

        /**
         * Creates an instance of SSL client socket.
         *
         * @param host the target host
         * @param port the target port
         * @throws IOException
         */
        public Socket createSocket(String host, int port)
            throws IOException
        {
            if (m_factory == null) {

                try {
                    // The default factory reads the JVM-wide javax.net.ssl properties.
                    // setTrustStore must therefore run before this first call.
                    m_factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }
                catch (Exception e) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE,
                                "Failed to initialize RMISSLClientSocketFactory" + e.toString(),
                                e);
                    // Wrapped because createSocket may only throw IOException.
                    IOException ioex = new IOException(e.getMessage());
                    ioex.initCause(e);
                    throw ioex;
                }
            }
            return (SSLSocket) m_factory.createSocket(host, port);
        }
    }

    /**
     * the following method is used to mark object isServer=false, when stub is serialized to client side from
     * server container and go thru serialization...on client side it will be false
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Restores non-transient fields such as m_Ssl_TrustStore, which setTrustStore below needs.
        in.defaultReadObject();
        // Every deserialized copy counts as client side, so later exports skip the SSL server
        // factories.
        _isServerSide = false;
        // set truststore at client side
        setTrustStore();
    }

    public String toString()
    {
        // For space "mySpace" this gives "Space: [mySpace] SSLStubHandlerImpl".
        return "Space: [" + m_SpaceName + "] " + "SSLStubHandlerImpl";
    }
}
