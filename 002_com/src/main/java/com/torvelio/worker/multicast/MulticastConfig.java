/*
 * Serializable holder for the multicast group, port, time-to-live and interface used to open the
 * notify socket.
 */
package com.torvelio.worker.multicast;

import java.io.Serializable;

public class MulticastConfig implements Serializable{
    
	private int multicastPort;
	private String ipGroup;
	private int ttl;
	private String discoveryInterface;
	
	/**
	 * The port arrives as text and is parsed here, so a non-numeric value throws
	 * NumberFormatException. With this constructor, ttl stays 0 and the interface stays null.
	 */
	public MulticastConfig(String ipGroup, String multicastPort) {
		super();
		this.ipGroup = ipGroup;
		this.multicastPort = Integer.parseInt(multicastPort);
	}
	
	
	public MulticastConfig(String ipGroup, String multicastPort, int ttl,
			String discoveryInterface) {
		this(ipGroup, multicastPort);
		this.discoveryInterface = discoveryInterface;
		this.ttl = ttl;
	}


	public int getTTL() {
		return ttl;
	}
	public String getDiscoveryInterface() {
		return discoveryInterface;
	}
	public String getIpGroup() {
		return ipGroup;
	}
	public int getMulticastPort() {
		return multicastPort;
	}	
}
