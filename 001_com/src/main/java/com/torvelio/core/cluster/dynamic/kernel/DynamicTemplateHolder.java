/*
 * Extends the space's template holder with a logic-space id copied from the entry packet. A
 * singleton factory overrides both creation methods, so templates built through it are always of
 * this type. Each factory method passes its arguments unchanged to the matching constructor. Each
 * constructor forwards them to the superclass before copying the packet's _logicID.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.client.IJSpaceProxyListener;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.server.ServerTransaction;

/**
 * Template holder that also records which logic space the template belongs to, so template
 * matching can filter by it (-1: any logic space).
 *
 * @see TemplateHolder
 */
public class DynamicTemplateHolder extends TemplateHolder
{
    /**
     * Fixed at construction: taken from the packet's _logicID.
     */
    final public int _logicSpace;

	/**
	 * Takes the same argument list as the superclass constructor and passes it through in the same
	 * order.
	 */
	public DynamicTemplateHolder(EntryPacket entryPacket, String uid,
			int classNumeration, long expiration, boolean renewable,
			ServerTransaction xtn, long sCN, int TemplateOperation,
			RemoteEventListener remoteEventListener, MarshalledObject handback,
			boolean isNull, long EventID, IJSpaceProxyListener pListener, int proxyAnswerId)
   {
		// Java requires the superclass call first, and until the assignment below runs _logicSpace
		// reads 0, so any code reached from the superclass constructor sees 0 rather than the
		// packet's id.
		super(entryPacket, uid, classNumeration, expiration, renewable, xtn, sCN,
				TemplateOperation, remoteEventListener, handback, isNull, EventID, pListener, proxyAnswerId);
		// Copied once at construction, so the template keeps the packet's value.
		_logicSpace=entryPacket._logicID;
	}

	public DynamicTemplateHolder(EntryPacket entryPacket, String uid,
			int classNumeration, long expiration, boolean renewable,
			ServerTransaction xtn, long sCN, int TemplateOperation,
			RemoteEventListener remoteEventListener, MarshalledObject handback,
			boolean isNull, long EventID, IJSpaceProxyListener pListener, int proxyAnswerId,
			boolean returnOnlyUid, int operationModifiers)
	{
		// The extra returnOnlyUid and operationModifiers go only to the superclass; this class
		// keeps nothing of them itself.
		super(entryPacket, uid, classNumeration, expiration, renewable, xtn, sCN,
				TemplateOperation, remoteEventListener, handback, isNull, EventID, pListener, proxyAnswerId,
				returnOnlyUid, operationModifiers);
		// Copied once at construction, as in the other constructor.
		_logicSpace=entryPacket._logicID;
	}

	/**
	 * Single shared factory. Every holder it makes is a DynamicTemplateHolder that keeps the
	 * packet's logic id, which the casts in matchFieldsExceptIndex rely on.
	 */
	public static class DynamicTemplateHolderFactory extends TemplateHolder.TemplateHolderFactory
	{
		/**
		 * Created eagerly when the class is initialized, so getInstance never returns null and
		 * needs no locking.
		 */
		private final static DynamicTemplateHolderFactory _factory= new DynamicTemplateHolderFactory();
		/**
		 * Protected rather than private, so a subclass can extend the factory; other code takes
		 * the shared instance from getInstance.
		 */
		protected DynamicTemplateHolderFactory()
		{
		}
		public static DynamicTemplateHolderFactory getInstance()
		{
			return _factory;
		}

		/**
		 * Builds a template holder whose logic space is taken from entryPacket._logicID.
		 */
		@Override
		public TemplateHolder createTemplateHolder(EntryPacket entryPacket, String uid,
				int classNumeration, long expiration, boolean renewable,
				ServerTransaction xtn, long sCN, int TemplateOperation,
				RemoteEventListener remoteEventListener, MarshalledObject handback,
				boolean isNull, long EventID, IJSpaceProxyListener pListener, int proxyAnswerId)
		{
			// Builds a new holder on every call; the factory itself keeps no state between calls.
			return new DynamicTemplateHolder(entryPacket, uid, classNumeration, expiration,
					renewable, xtn, sCN, TemplateOperation, remoteEventListener, handback,
					isNull, EventID, pListener, proxyAnswerId);
		}

		/**
		 * Same as above, with returnOnlyUid and operationModifiers passed through.
		 */
		@Override
		public TemplateHolder createTemplateHolderWithModifiers(EntryPacket entryPacket, String uid,
				int classNumeration, long expiration, boolean renewable,
				ServerTransaction xtn, long sCN, int TemplateOperation,
				RemoteEventListener remoteEventListener, MarshalledObject handback,
				boolean isNull, long EventID, IJSpaceProxyListener pListener, int proxyAnswerId,
				boolean returnOnlyUid, int operationModifiers)
		{
			return new DynamicTemplateHolder(entryPacket, uid, classNumeration, expiration,
					renewable, xtn, sCN, TemplateOperation, remoteEventListener, handback,
					isNull, EventID, pListener, proxyAnswerId, returnOnlyUid, operationModifiers);
		}
	}
}
