package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * JSpaceProxyListener is used as callback to send replies to nonproxy mode SpaceProxy Objects
 */

public interface IJSpaceProxyListener extends Remote
{
	/**
	 * returns the proxy information with corresponding requestId
	 */
	public boolean[] answerArrived(EntryPacket entryPacket, int requestId, Exception e) throws RemoteException;

   /**
    * This probe is keyed by an instance hash code, not by the requestId used in answerArrived.
    */
   public boolean isProxyAlive(int instancHashCode) throws RemoteException;
}
