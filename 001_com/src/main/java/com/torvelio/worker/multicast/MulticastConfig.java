/*
 * Serializable value object holding a multicast group address, port, time-to-live and discovery
 * interface, with getters only.
 */
package com.torvelio.worker.multicast;

import java.io.Serializable;

public class MulticastConfig implements Serializable {

	private String ipGroup;
	private int multicastPort;
	private int ttl;
	private String discoveryInterface;

	public MulticastConfig(String ipGroup, String multicastPort) {
		this.ipGroup = ipGroup;
		// A non-numeric port string makes parseInt throw NumberFormatException. The two-argument
		// constructor leaves ttl at 0 and discoveryInterface null.
		this.multicastPort = Integer.parseInt(multicastPort);
	}

	public MulticastConfig(String ipGroup, String multicastPort, int ttlValue,
			String discoveryInterfaceValue) {
		this(ipGroup, multicastPort);
		this.discoveryInterface = discoveryInterfaceValue;
		this.ttl = ttlValue;
	}

	/** @return the timeToLive */
	public int getTTL() {
		return ttl;
	}

	public String getDiscoveryInterface() {
		return discoveryInterface;
	}

	/** @return the ipGroup */
	public String getIpGroup() {
		return ipGroup;
	}
	
	/** @return the port */
	public int getMulticastPort() {
		return multicastPort;
	}	

}
