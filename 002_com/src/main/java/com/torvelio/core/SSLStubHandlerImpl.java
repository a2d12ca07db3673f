/*
 * Exports remote objects over RMI, using SSL sockets on the instance that built the handler and
 * default sockets on a deserialized copy. init reads the space's SSL settings into fields, and it
 * has to run before the first server socket is made because the server factory reads those fields
 * lazily. On the server side, exportObject creates one client and server socket factory pair and
 * passes it to UnicastRemoteObject. The server factory builds an SSLContext from the keystore on
 * its first socket and caches it in m_serverFactory. The client factory caches the JVM default
 * SSLSocketFactory in m_factory.
 */
package com.torvelio.core;

import com.torvelio.kernel.JSpaceUtilities;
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

public class SSLStubHandlerImpl implements IStubHandler {

    private static final long serialVersionUID = 3835153952172815926L;

    private String m_SpaceName;

    /**
     * Filled lazily by the inner factories on first socket creation; being transient, a
     * deserialized handler starts with none and rebuilds on demand.
     */
    transient SSLServerSocketFactory m_serverFactory;
    /**
     * Created as a pair in exportObject and shared by every object this handler exports.
     */
    transient RMISSLServerSocketFactory m_Ssf;
    transient SSLSocketFactory m_factory;
    transient RMISSLClientSocketFactory m_Csf;

    private String m_Ssl_Protocol_Name;
    private String m_Ssl_Keystore_Type;
    private String m_Ssl_KeyManagment_Method;
    private String m_Ssl_KeyStore;
    private String m_Ssl_TrustStore;
    /**
     * Transient, so a deserialized handler holds no password.
     */
    private transient String m_Ssl_Password;

    /**
     * Neither port is assigned in this class, so both stay 0 and UnicastRemoteObject picks an
     * anonymous port.
     */
    private int m_SpacePort;
    private int m_ClientPort;


    /**
     * True on the instance that ran init; readObject clears it, so a copy received elsewhere
     * exports with default sockets.
     */
    private boolean _isServerSide = true;
    private static Logger _logger = Logger.getLogger("com.mileren.core.common");

    public void init(String spaceName, String containerName) {

        this.m_SpaceName = spaceName;

        // Settings are looked up under the container-qualified space name, not the bare space
        // name.
        String fullSpaceName = JSpaceUtilities.createFullSpaceName(containerName, spaceName);
        m_Ssl_Protocol_Name =
                JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.protocol-name", "TLS");
        m_Ssl_Keystore_Type =
                JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.keystore-type", "JKS");

        m_Ssl_KeyManagment_Method =
                JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.key-managment-method", "SunX509");

        // Defaults to null; the server factory opens this path as a file, so an unset keystore
        // only fails once the first server socket is requested.
        m_Ssl_KeyStore =
                JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.keystore", null);

        m_Ssl_TrustStore = JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.truststore", null);

        // Must run after m_Ssl_TrustStore is read, because it copies that value, when the space
        // configures one, into a JVM-wide property.
        setTrustStore();

        // sets the password. First looks for a System property,
        // then falls back to the space property
        m_Ssl_Password = System.getProperty("com.gs.security.ssl.password");
        // A JVM system property takes precedence, and the space property is consulted only when
        // none is set.
        if (m_Ssl_Password == null)
            m_Ssl_Password = JProperties.getSpaceProperty(fullSpaceName, "ssl-stub-handler.password",
                    null);
    }

    /**
     * Return the property used to set the protocol the SSLContext should use
     *
     * @return String protocol
     */
    public String getProtocolName() {
        return m_Ssl_Protocol_Name;
    }

    /**
     * if the trustStore property is not set then use the configured one, if any
     */
    private void setTrustStore() {
        String ts = System.getProperty("javax.net.ssl.trustStore");
        // && binds before ||, so the method returns when the JVM already has a non-empty
        // trustStore or none is configured. For example, with the JVM value "" and a configured
        // "/a/ts", the method sets "/a/ts".
        if (ts != null && !ts.equals("") || m_Ssl_TrustStore == null) //property exists or none configured
        {
            return;
        }

        // JVM-wide, so it affects every default SSL socket in the process, including the client
        // factory below.
        System.setProperty("javax.net.ssl.trustStore", m_Ssl_TrustStore);
    }

    /**
     * Synchronized so concurrent exports cannot each create a separate factory pair.
     */
    public synchronized Remote exportObject(Remote obj) throws RemoteException {
        if (_isServerSide) {
            // create factories
            if (m_Csf == null || m_Ssf == null) {
                m_Csf = new RMISSLClientSocketFactory();
                m_Ssf = new RMISSLServerSocketFactory();
            }

            // For an object that is already exported, toStub returns its existing stub, so
            // exporting it again returns the same stub instead of exporting it twice.
            try {
                // if not exported yet it will throw NoSuchObjectException
                return RemoteObject.toStub(obj);
            } catch (NoSuchObjectException ex) {
                // continue
            }

            return UnicastRemoteObject.exportObject(obj, m_SpacePort, m_Csf, m_Ssf);

        }

        // The client side passes no socket factories, so RMI uses its default sockets.
        return UnicastRemoteObject.exportObject(obj, m_ClientPort);
    }

    public void unexportObject(Remote obj, boolean force) throws RemoteException {
        UnicastRemoteObject.unexportObject(obj, force);
    }


    // Factory that the server uses to get a SSL ServerSocket
    private class RMISSLServerSocketFactory
            implements RMIServerSocketFactory, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Builds and caches the SSL server factory only on the first call; later calls just open a
         * socket on the cached factory.
         */
        public ServerSocket createServerSocket(int port) throws IOException {
            if (m_serverFactory == null) {
                try {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Initializing the "
                                + "RMISSLServerSocketFactory on port: < " + port + " >.");
                    }

                    // A null password throws here, and the catch below turns that into an
                    // IOException.
                    char[] passphrase = m_Ssl_Password.toCharArray();
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Initializing the " +
                                "RMISSLServerSocketFactory on port: < " + port +
                                " >. \n" +
                                " Ssl_Protocol_Name: " + m_Ssl_Protocol_Name +
                                " Ssl_KeyManagment_Method: " + m_Ssl_KeyManagment_Method +
                                " Ssl_Keystore_Type: " + m_Ssl_Keystore_Type +
                                " \n loading Ssl_KeyStore from url: " + m_Ssl_KeyStore);
                    }

                    SSLContext ctx = SSLContext.getInstance(m_Ssl_Protocol_Name);
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(m_Ssl_KeyManagment_Method);

                    KeyStore ks = KeyStore.getInstance(m_Ssl_Keystore_Type);


                    // The keystore is read from a local file path, and the stream is closed in
                    // finally even if load fails.
                    FileInputStream keyStoreIn = new FileInputStream(m_Ssl_KeyStore);
                    try {
                        ks.load(keyStoreIn, passphrase);
                    } finally {
                        keyStoreIn.close();
                    }
                    // The same passphrase unlocks both the keystore and its private keys.
                    kmf.init(ks, passphrase);

                    // Null trust managers and a null random source make the context use the
                    // provider defaults; only the key managers come from this configuration.
                    ctx.init(kmf.getKeyManagers(), null, null);

                    m_serverFactory = ctx.getServerSocketFactory();

                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Initialized the "
                                + "RMISSLServerSocketFactory: " + m_serverFactory);
                    }
                } catch (Exception ex) {
                    if (_logger.isLoggable(Level.SEVERE)) {
                        _logger.log(Level.SEVERE, "RMISSLServerSocketFactory failed to initialize "
                                + ex.toString(), ex);
                    }

                    // Any failure is rethrown as an IOException with the original as its cause, to
                    // fit the createServerSocket signature; m_serverFactory stays null, so the
                    // next call retries.
                    IOException ix = new IOException(ex.getMessage());
                    ix.initCause(ex);

                    throw ix;
                }
            }


            SSLServerSocket sk = (SSLServerSocket) m_serverFactory.createServerSocket(port);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Initialized SSLServerSocket: " + sk);
            }

            return sk;
        }
    }

    // Factory that the client uses to get a SSLSocket
    private class RMISSLClientSocketFactory
            implements RMIClientSocketFactory, Serializable {
        private static final long serialVersionUID = 1L;

        public Socket createSocket(String host, int port) throws IOException {
            if (m_factory == null) {
                try {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Initializing the "
                                + "RMISSLClientSocketFactory on host: < " + host
                                + " > port: < " + port + " >.");
                    }
                    // The default factory relies on the JVM trustStore property, which is why
                    // setTrustStore runs both in init and after deserialization.
                    m_factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Initialized the "
                                + "RMISSLClientSocketFactory: " + m_factory);
                    }
                } catch (Exception ex) {
                    if (_logger.isLoggable(Level.SEVERE)) {
                        _logger.log(Level.SEVERE, "Failed to initialize RMISSLClientSocketFactory"
                                + ex.toString(), ex);
                    }

                    IOException ix = new IOException(ex.getMessage());
                    ix.initCause(ex);

                    throw ix;
                }
            }

            SSLSocket sk = (SSLSocket) m_factory.createSocket(host, port);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Initialized RMISSLClientSocketFactory on host: < "
                        + host + " > port: < " + port + " > SSLSocket: " + sk.toString());
            }

            return sk;
        }
    }

    public boolean isStub(Remote subject) {
        return subject instanceof RemoteStub;
    }

    /**
     * Marks the copy as client side and reapplies the configured truststore in the receiving JVM.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        _isServerSide = false;
        setTrustStore();
    }

    public String toString() {
        return "Space: [" + m_SpaceName + "] " + "SSLStubHandlerImpl";
    }
}
