package com.torvelio.core;

import com.torvelio.core.cluster.SyncPacket;

/**
 * This exception is thrown when a non existing type is referenced.
 */

public class UnknownTypeException extends Exception
{ 
	private static final long serialVersionUID = -6396162967502290947L;
	
	// class name of the type that is unknown.
	public String className;
	/**
	 * Null unless setCauseEvent is called; the constructor never sets it.
	 */
	public SyncPacket theCausedEvent;
	
	public UnknownTypeException(String message, String className) { 
		super(message); 
		this.className = className;
	}
	
	public String getUnknownClassName() {
		return className;
	}
	 
	public SyncPacket getCauseEvent() {
		return theCausedEvent;
	}
	 
	// sets the event that has caused this exception.
	public void setCauseEvent(SyncPacket cause) {
		theCausedEvent = cause;
	}

}
