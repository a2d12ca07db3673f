/*
 * Accepts TCP connections on one port through a selector loop and hands them to a
 * ConnectionManager2. The constructor binds a non-blocking server channel and registers it for
 * accept, and startSelector runs the loop on a daemon thread. When connections are not
 * multiplexed, each accepted socket is made blocking and gets its own ChannelThread. When they are
 * multiplexed, the socket stays non-blocking and joins the shared selector, and its read events
 * detach the connection and signal it. waitWhileFinish closes the selector and socket, then joins
 * the thread.
 */
package com.torvelio.support;

import com.torvelio.kernel.ManagedRunnable;
import com.torvelio.kernel.lrmi.nio.RequestPacket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionSelector extends ManagedRunnable implements Runnable {
    private boolean multiplexConnection; //false - each accepted connection is served by its own thread
    /**
     * Select wait in milliseconds, so an idle loop wakes every 10 seconds to check shouldShutdown
     * again.
     */
    public static final long selectTimeout = 10000;
    private ConnectionManager2 connectionManager;
    private String host;
    private int port;
    private Selector selector = null;
    private ServerSocket serverSocket = null;
    private Thread thread;

    private static Logger logger = Logger.getLogger("com.mileren.lrmi");
    /**
     * Collects connections found readable during one selection pass; they are signalled only after
     * every selected key has been handled, and then the list is cleared.
     */
    public ArrayList readyConnections = new ArrayList();

    public ConnectionSelector(ConnectionManager2 cm, String host, int port, boolean multiplexConnection) throws IOException {
        connectionManager = cm;
        this.multiplexConnection = multiplexConnection;

        ServerSocketChannel ssc = ServerSocketChannel.open();
        ssc.configureBlocking(false);
        serverSocket = ssc.socket();

        InetAddress inetAddress = InetAddress.getByName(host);
        SocketAddress sa = new InetSocketAddress(inetAddress, port);
        serverSocket.bind(sa);
        // Reads back the bound port, so when port 0 was requested and the system chose one,
        // getPort reports the real port.
        this.port = serverSocket.getLocalPort();
        this.host = serverSocket.getInetAddress().getHostAddress();

        selector = Selector.open();
        // Only the server channel is registered here; client channels join this selector later, in
        // multiplexed mode, through createConnection.
        ssc.register(selector, SelectionKey.OP_ACCEPT);
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "LRMI Selector bound on " + serverSocket + ", MultiplexConnection=" + multiplexConnection);
    }

    public void run() {
        while (!shouldShutdown()) {
            try {
                // A result of 0, after a timeout or a wakeup, skips the key handling and goes
                // straight back to the shutdown check.
                int i = selector.select(selectTimeout);
                if (i > 0) {
                    Set keys = selector.selectedKeys();
                    Iterator it = keys.iterator();

                    while (it.hasNext()) {
                        SelectionKey key = (SelectionKey) it.next();
                        // The key must be removed from the selected set, or it stays there and is
                        // handled again on the next pass.
                        it.remove();

                        if (key.isReadable()) {
                            SocketChannel ch = (SocketChannel) key.channel();
                            ConnectionContext connection = connectionManager.getConnection(ch);
                            // A readable channel that the manager returns no connection for is
                            // skipped.
                            if (connection == null)
                                continue;
                            // The connection is detached and kept for signalling once the whole
                            // key set has been handled.
                            connectionManager.detachConnection(connection);
                            readyConnections.add(connection);
                        }
                        if (key.isAcceptable()) {
                            ServerSocketChannel servSocketChannel = (ServerSocketChannel) key.channel();
                            SocketChannel ch = servSocketChannel.accept();
                            // A non-blocking accept returns null when no connection is pending.
                            if (ch == null)
                                continue;
                            if (!multiplexConnection) {
                                // The channel is made blocking and passed with a null selector, so
                                // it is never registered for selection, and a ChannelThread of its
                                // own serves it.
                                ch.configureBlocking(true);
                                ConnectionContext serverConnection = connectionManager.createConnection(null, ch);
                                final ChannelThread p = new ChannelThread(serverConnection);

                                p.start();
                            } else {
                                // A channel must be non-blocking before it can be registered with
                                // a selector; otherwise register throws
                                // IllegalBlockingModeException.
                                ch.configureBlocking(false);
                                connectionManager.createConnection(selector, ch);
                            }
                        }
                    }
                    if (readyConnections.size() > 0) {
                        for (Iterator iterator = readyConnections.iterator(); iterator.hasNext(); ) {
                            ConnectionContext connection = (ConnectionContext) iterator.next();
                            connection.signal();
                        }
                        readyConnections.clear();
                    }
                }
            } catch (NullPointerException e) {
                // the Windows selector implementation may throw a NullPointerException from select()
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "ConnectionManager : java.lang.NullPointerException: at sun.nio.ch.WindowsSelectorImpl, Sun Bug: 4729342", e);
            } catch (Exception e) {
                // Cancelled keys are ignored; any other exception is logged at FINE, and in both
                // cases the loop carries on.
                if (e instanceof CancelledKeyException)
                    continue;
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, e.toString(), e);
            }
        }
    }

    public void startSelector() {
        if (thread == null) {
            // The thread is created only once, and a second call to startSelector starts the same
            // Thread again, which throws IllegalThreadStateException.
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName("LRMI Selector Thread-" + port);
        }
        thread.start();
    }

    /**
     * Close errors are ignored. The join returns only when run ends, and run's loop leaves only
     * once shouldShutdown returns true.
     */
    public void waitWhileFinish() {
        try {
            selector.close();
        } catch (IOException e) {
            // ignore this
        }

        try {
            serverSocket.close();
        } catch (IOException e) {
            // ignore this
        }

        if (thread != null)
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
    }

    /**
     * Serves one blocking connection on its own daemon thread. Each pass times the read of the
     * next request with the connection's watched object, tags the packet with its connection, and
     * hands it to the manager as a one-way call or a request that needs a reply. Any exception
     * ends the loop: a closed channel ends it quietly, and other errors go to
     * handleConnectionError. The connection is released in every case.
     */
    private class ChannelThread extends Thread {
        private ConnectionContext connection;
        /**
         * Explicit reference to the enclosing selector, used to reach its connection manager
         * through the static getter.
         */
        public final ConnectionSelector owner = ConnectionSelector.this;

        public ChannelThread(ConnectionContext connection) {
            this.connection = connection;
            setDaemon(true);
            setName("ChannelThread-" + connection.reader.getName());
        }

        public void run() {
            try {
                while (!isInterrupted()) {
                    // startWatch and stopWatch bracket only readRequest, so the watch covers the
                    // time spent waiting for the next request.
                    connection.watchedObject.startWatch();

                    RequestPacket reqPacket = connection.writer.readRequest();

                    connection.watchedObject.stopWatch();

                    // The owner is set before dispatch, so the request handling can reach the
                    // connection it came from.
                    reqPacket.setChannelEntryOwner(connection);
                    if (reqPacket.isOneWay)
                        getConnectionManager(owner).processOneWayRequest(reqPacket);
                    else {
                        getConnectionManager(owner).processRequest(reqPacket, connection);
                    }
                }
            } catch (ClosedChannelException e) {
                // the channel was closed; the connection is released below

            } catch (Exception e) {
                getConnectionManager(owner).handleConnectionError(connection.reader, e);
            } finally {
                getConnectionManager(owner).releaseConnection(connection);
            }
        }
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /**
     * Static accessor for the private connectionManager field.
     */
    public static ConnectionManager2 getConnectionManager(ConnectionSelector s) {
        return s.connectionManager;
    }
}
