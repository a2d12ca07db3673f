/*
 * Wraps one multicast socket, bound to a configured port and group, to send byte events to the
 * group or to any address and to block waiting for incoming datagrams. The constructor opens and
 * configures the socket at once. joinGroup must be called before group traffic is received. close
 * leaves the group and closes the socket, and a synchronized flag makes later calls return at
 * once.
 */
package com.torvelio.worker.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>MulticastNotifyEventManager</code> handle the market place (multicast)
 */

public class MulticastNotifyEventManager {

	private MulticastConfig _multicastConfig;
	private MulticastSocket _multicastSocket;
	private InetAddress _multicastAddressGroup;
	public static final int DEFAULT_BUFFER_SIZE = Integer.MAX_VALUE;
	private boolean _isClosed = false;
	private String _managerName;
	// server's logger
	private static Logger _logger = Logger.getLogger("com.mileren.worker.multicast");

	public MulticastNotifyEventManager(String managerName, MulticastConfig multicastConfig) 
	throws IOException{
		_managerName = managerName;
		_multicastConfig = multicastConfig;		
		initMulticastInterface();
	}	

	private void initMulticastInterface() throws IOException {
        
		_multicastAddressGroup = InetAddress.getByName(_multicastConfig.getIpGroup());
		_multicastSocket = new MulticastSocket(_multicastConfig.getMulticastPort());
		String discoveryInterface = _multicastConfig.getDiscoveryInterface();
        // Without a discovery interface, the socket keeps the system's default interface for
        // multicast.
        if (discoveryInterface != null)
		    _multicastSocket.setInterface(InetAddress.getByName(discoveryInterface));
		_multicastSocket.setSendBufferSize(DEFAULT_BUFFER_SIZE);
		_multicastSocket.setReceiveBufferSize(DEFAULT_BUFFER_SIZE);				
		// The TTL limits how many router hops group packets can travel.
		_multicastSocket.setTimeToLive(_multicastConfig.getTTL());
	}	
	
	public void joinGroup() throws IOException  {
		_multicastSocket.joinGroup(_multicastAddressGroup);
	}


	public void leaveGroup() {
        try {
            // Failures are ignored so that close can still go on to close the socket.
            _multicastSocket.leaveGroup(_multicastAddressGroup);
        } catch (IOException e) {
           //do nothing ...
        }
    }

	
	public void send(InetAddress destAddress, int port, byte[] byteEvent)
	throws Exception  {
				
	    DatagramPacket  dgPacket = new DatagramPacket(byteEvent, byteEvent.length,
                destAddress, port);
	    _multicastSocket.send(dgPacket);

	}

    public void send(byte[] byteEvent)
    throws Exception  {
        // Targets the configured group on the same port the socket listens on.
        send(_multicastAddressGroup, _multicastConfig.getMulticastPort(), byteEvent);
    }
	
    protected synchronized boolean isClosed(){
        return _isClosed;
    }
	
	public synchronized void close() {
		
        // Only the first call leaves the group and closes the socket, because repeated calls
        // return here.
        if(_isClosed)
            return;
        
		_isClosed = true;
		leaveGroup();
		
		if(!_multicastSocket.isClosed())
			_multicastSocket.close();

        if (_logger.isLoggable(Level.FINE ))
			_logger.fine(_managerName + "-MulticastNotifyEventDispatcher closed successfully.");
	}

	
	/**
	 * Blocking call 
	 * 
	 * @return The next Message received from the multicast socket.
	 * @throws Exception
	 */

	public byte[] receive() throws Exception {
		// 65535 bytes covers the largest possible UDP datagram, so an incoming packet is not cut
		// short.
		byte[] message = new byte[65535];		
		DatagramPacket dataPacket = new DatagramPacket(message, message.length);		
		// Blocks until a datagram arrives, and the packet fills the message array in place.
		_multicastSocket.receive(dataPacket);

		return message;
	}

}
