package com.torvelio.support;

import com.torvelio.worker.multicast.MulticastConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an endpoint abstraction for an IP multicast address and a
 * UDP (MulticastSocket) connection to the address.
 */
public class MulticastEndpoint  {

    private MulticastConfig config;

    private MulticastSocket socket;

    private InetAddress group;

    /**
     * The OS treats buffer sizes as hints and caps them, so this asks for the largest it allows.
     */
    public static final int MAX_BUFFER_SIZE = Integer.MAX_VALUE;
    
    private boolean closed = false;

    private String name;
    private static Logger logger = Logger.getLogger("com.mileren.worker.multicast");

    /**
     * Create a MulticastEndpoint for the group and port of the given config.
     *
     * @throws java.io.IOException when socket cannot be opened.
     */
    public MulticastEndpoint( String name, MulticastConfig config )
            throws IOException
    {
        this.name = name;
        this.config = config;
        // Opens the socket now; the group is joined only by join().
        open();
    }

    /**
     * Open an endpoint to an IP multicast address.
     *
     * @throws java.io.IOException when socket cannot be opened.
     */
	private void open() throws IOException {
		group = InetAddress.getByName(config.getIpGroup());
		socket = new MulticastSocket(config.getMulticastPort());
		String networkInterface = config.getDiscoveryInterface();
		// Picks the interface used for outgoing multicast; null keeps the system default.
		if (networkInterface != null)
			socket.setInterface(InetAddress.getByName(networkInterface));
		socket.setSendBufferSize(MAX_BUFFER_SIZE);
		socket.setReceiveBufferSize(MAX_BUFFER_SIZE);
		// Limit messages to explicitly configured no. of hops
		socket.setTimeToLive(config.getTTL());
	}

    /**
     * Join the IP multicast group.
     *
     * @throws java.io.IOException when multicast group access is prohibited.
     */
    public void join()
            throws IOException
    {
        socket.joinGroup(group);
    }

    /**
     * Leave the IP multicast group.
     */
    public void leave() {
        // Errors are swallowed so close() works even if the group was never joined.
        try {
            socket.leaveGroup(group);
        }
        catch (IOException ignore) {
        }
    }

    /**
     * Send a datagram to the designated endpoint.
     *
     * @param address the destination address
     * @param port the destination port
     * @param content the content of the datagram
     * @throws java.io.IOException when sending fails
     */
    public void send( InetAddress address, int port, byte[] content )
            throws Exception
    {
            DatagramPacket datagramPacket =
                    new DatagramPacket( content, content.length, address, port);
            socket.send( datagramPacket );
    }

    /**
     * Send a datagram to the group.
     *
     * @param content the content of the datagram
     * @throws java.io.IOException when sending fails
     */
    public void send( byte[] content )
            throws Exception
    {
            send( group, config.getMulticastPort(), content );
    }

    /**
     * Check if the underlying socket is closed.
     *
     * @return true if the socket is closed.
     */
    public synchronized  boolean isClosed() {
            return closed;
    }
    
    /**
     * Close underlying socket.
     *
     */
    public synchronized void close() {
    	// Repeat calls do nothing; the flag is guarded by this object's monitor.
    	if(closed) return;
    	
    	closed = true;
        leave();
        if ( !socket.isClosed() )
            socket.close();
        if(logger.isLoggable(Level.FINE))
        	logger.fine(name + "-MulticastNotifyEventDispatcher closed successfully.");
    }

    
    public byte[] receive()
    throws Exception {
	    // A fresh buffer for each call, as large as any datagram. Blocks until a packet arrives.
	    // The whole buffer is returned untrimmed, so bytes past the packet length stay zero.
	    byte[] buffer = new byte[65535];
	    DatagramPacket packet = new DatagramPacket( buffer, buffer.length );
	
	    socket.receive( packet );
	    return buffer;

    }//receive

}
