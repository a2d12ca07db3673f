/*
 * Ordinary template holder that also stores the logic space taken from its template packet.
 * DynamicJSpaceEngine.rawMatch reads it through getLogicSpace to skip entries from other logic
 * spaces. Both constructors forward everything to TemplateHolder and then copy the packet's
 * _logicID.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.IJSpaceProxyListener;

/**
 * @see TemplateHolder
 */

public class DynamicTemplateHolderImpl extends TemplateHolder implements DynamicTemplateHolder
{
    /**
     * Fixed at construction; a value of -1 makes rawMatch ignore the entry's logic space.
     */
    private int _logicSpace;
    
	public DynamicTemplateHolderImpl(EntryPacket entryPacket, String uid,
			int typeCode, long expirationTime, boolean visibilityOnly,
			XtnEntry xtnEntry, long SCN, int opType, boolean multipleIDs,
			long leaseTime, IJSpaceProxyListener proxyListener, int proxyAnswerID) 
   {
		super(entryPacket, uid, typeCode, expirationTime, visibilityOnly, xtnEntry,
				SCN, opType, multipleIDs, leaseTime, proxyListener, proxyAnswerID);	
		_logicSpace=entryPacket._logicID;
	}

	public DynamicTemplateHolderImpl(EntryPacket entryPacket, String uid,
			int typeCode, long expirationTime, boolean visibilityOnly,
			XtnEntry xtnEntry, long SCN, int opType, boolean multipleIDs,
			long leaseTime, IJSpaceProxyListener proxyListener,
			int proxyAnswerID, boolean returnOnlyUID, int OperationModifiers) 
	{
		super(entryPacket, uid, typeCode, expirationTime, visibilityOnly, xtnEntry, SCN, 
			  opType, multipleIDs, leaseTime, proxyListener, proxyAnswerID, returnOnlyUID, OperationModifiers);
		_logicSpace=entryPacket._logicID;
	}

	public int getLogicSpace()
	{
		return this._logicSpace;
	}

}
