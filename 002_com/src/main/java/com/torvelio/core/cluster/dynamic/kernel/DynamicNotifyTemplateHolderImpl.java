/*
 * Notify template holder that also records the logic space of its template packet. getLogicSpace
 * exposes it so DynamicJSpaceEngine.rawMatch can limit matching to entries of that space. Both
 * constructors pass their arguments unchanged to NotifyTemplateHolder and then copy the packet's
 * _logicID.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.IJSpaceProxyListener;

public class DynamicNotifyTemplateHolderImpl extends NotifyTemplateHolder implements DynamicTemplateHolder 
{
    /**
     * Set once from the packet; a value of -1 makes rawMatch accept entries from every logic
     * space.
     */
    private int _logicSpace;
	public DynamicNotifyTemplateHolderImpl(EntryPacket entryPacket,
			String uid, int typeCode, long expirationTime, boolean visibilityOnly,
			XtnEntry xtnEntry, long SCN, int opType, boolean multipleIDs,
			long leaseTime, IJSpaceProxyListener proxyListener,
			int proxyAnswerID, NotifyInfo notifyInfo) 
	{

		super(entryPacket, uid, typeCode, expirationTime, visibilityOnly, xtnEntry,
				SCN, opType, multipleIDs, leaseTime, proxyListener, proxyAnswerID,
				notifyInfo);
		_logicSpace=entryPacket._logicID;
	}

	public DynamicNotifyTemplateHolderImpl(EntryPacket entryPacket,
			String uid, int typeCode, long expirationTime, boolean visibilityOnly,
			XtnEntry xtnEntry, long SCN, int opType, boolean multipleIDs,
			long leaseTime, IJSpaceProxyListener proxyListener,
			int proxyAnswerID, boolean returnOnlyUID, int OperationModifiers, NotifyInfo notifyInfo) 
	{
		super(entryPacket, uid, typeCode, expirationTime, visibilityOnly, xtnEntry,
				SCN, opType, multipleIDs, leaseTime, proxyListener, proxyAnswerID,
				returnOnlyUID, OperationModifiers, notifyInfo);
		_logicSpace=entryPacket._logicID;	
	}

	public int getLogicSpace() 
	{
		return _logicSpace;
	}
}
