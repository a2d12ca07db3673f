/*
 * Serializable implementation of IMemberData whose final fields are fixed in the constructor.
 */
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;

import net.jini.core.lookup.ServiceID;

public class MemberDataImpl implements IMemberData,Serializable {
	
	private final String _name;
	private final SpaceURL _url;
	private final ServiceID _serviceID;
	private final boolean _isMirror;
	
	/**
	 * The constructor takes isMirror before serviceID, unlike the order of the getters.
	 */
	public MemberDataImpl(String name,SpaceURL url,boolean isMirror,ServiceID serviceID){
		this._url = url;
		this._name = name;
		this._serviceID = serviceID;
		this._isMirror = isMirror;
	}
	
	public String getName(){
		return this._name;
	}
	
	public SpaceURL getURL(){
		return this._url;
	}
	
	public ServiceID getServiceID(){
		return this._serviceID;
	}
	
	public boolean isMirror(){
		return this._isMirror;
	}

}
