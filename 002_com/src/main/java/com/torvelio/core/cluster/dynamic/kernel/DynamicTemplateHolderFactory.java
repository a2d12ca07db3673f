/*
 * Singleton template factory that DynamicJSpaceEngine installs, so its templates and notify
 * templates are dynamic holders carrying the packet's logic space. Each method forwards its
 * arguments to a DynamicTemplateHolderImpl or DynamicNotifyTemplateHolderImpl constructor. The
 * notify variants accept an event listener and handback but do not pass them on, so those values
 * never reach the holders they create.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.IJSpaceProxyListener;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

public class DynamicTemplateHolderFactory extends TemplateHolder.TemplateHolderFactory
{
	/**
	 * Created eagerly and shared; the protected constructor leaves getInstance as the way for
	 * other code to obtain it.
	 */
	private final static DynamicTemplateHolderFactory _factory= new DynamicTemplateHolderFactory();
	protected DynamicTemplateHolderFactory()
	{
	}
	public static DynamicTemplateHolderFactory getInstance()
	{
		return _factory;
	}    
	
	/**
	 * This shorter form uses the TemplateHolder constructor that takes no returnOnlyUID or
	 * operation modifiers.
	 */
	public TemplateHolder createTemplateHolder(EntryPacket entryPacket,
			String uid, int typeCode, long expirationTime,
			boolean visibilityOnly, XtnEntry xtnEntry, long SCN, int opType,
			boolean multipleIDs, long leaseTime,
			IJSpaceProxyListener proxyListener, int proxyAnswerID) 
	{
		return new DynamicTemplateHolderImpl(entryPacket, uid, typeCode,
				                    		 expirationTime, visibilityOnly, xtnEntry,
				                    		 SCN, opType, multipleIDs, leaseTime,
				                    		 proxyListener, proxyAnswerID);
	}
	
	/**
	 * Forwards returnOnlyUID and the operation modifiers unchanged along with the common
	 * arguments.
	 */
	protected TemplateHolder createTemplateHolder(EntryPacket entryPacket,
			String uid, int typeCode, long expirationTime,
			boolean visibilityOnly, XtnEntry xtnEntry, long SCN, int opType,
			boolean multipleIDs, long leaseTime,
			IJSpaceProxyListener proxyListener, int proxyAnswerID,
			boolean returnOnlyUID, int OperationModifiers) 
	{
		return new DynamicTemplateHolderImpl(entryPacket, uid, typeCode,
				                    		 expirationTime, visibilityOnly, xtnEntry,
				                    		 SCN, opType, multipleIDs, leaseTime,
				                    		 proxyListener, proxyAnswerID, returnOnlyUID,
				                    		 OperationModifiers);
	}
	
	/**
	 * eventListener and handback are not forwarded; only notifyInfo and the common arguments reach
	 * the holder.
	 */
	public NotifyTemplateHolder createNotifyTemplateHolder(
			EntryPacket entryPacket, String uid, int typeCode,
			long expirationTime, boolean visibilityOnly, XtnEntry xtnEntry,
			long SCN, int opType, RemoteEventListener eventListener,
			MarshalledObject handback, boolean multipleIDs, long leaseTime,
			IJSpaceProxyListener proxyListener, int proxyAnswerID,
			NotifyInfo notifyInfo) 
	{
		return new DynamicNotifyTemplateHolderImpl(entryPacket, uid, typeCode,
                								   expirationTime, visibilityOnly, xtnEntry,
                								   SCN, opType, multipleIDs, leaseTime,
                								   proxyListener, proxyAnswerID, notifyInfo);
	}

	public NotifyTemplateHolder createNotifyTemplateHolder(
			EntryPacket entryPacket, String uid, int typeCode,
			long expirationTime, boolean visibilityOnly, XtnEntry xtnEntry,
			long SCN, int opType, RemoteEventListener eventListener,
			MarshalledObject handback, boolean multipleIDs, long leaseTime,
			IJSpaceProxyListener proxyListener, int proxyAnswerID,
			boolean returnOnlyUID, int OperationModifiers, NotifyInfo notifyInfo) 
	{
		// Same as the shorter notify overload, with returnOnlyUID and the operation modifiers
		// passed through as well.
		return new DynamicNotifyTemplateHolderImpl(entryPacket, uid, typeCode,
                								   expirationTime, visibilityOnly, xtnEntry,
                								   SCN, opType, multipleIDs, leaseTime,
                								   proxyListener, proxyAnswerID, returnOnlyUID, 
                								   OperationModifiers, notifyInfo);
	}
	
}
